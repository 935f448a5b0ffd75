/*
 * Provides a modifier that shrinks an element while it is pressed. pressScale collects the pressed
 * state from the interaction source and animates a float between 1 and the target scale. It then
 * adds a graphics-layer block that copies the animated value into scaleX and scaleY. The block is
 * remembered in the composer and rebuilt only when the animated state object changes.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.Callback1;
import unnamed.ComposeContext;
import unnamed.ComposeContextImpl;
import unnamed.EmptyMarkers;
import unnamed.FloatAnimations;
import unnamed.LayerScope;
import unnamed.LayerScopeImpl;
import unnamed.Layouts;
import unnamed.MutableCell;
import unnamed.PressSource;
import unnamed.RootModifier;
import unnamed.ScaleLayerLambda;
import unnamed.StateHelpers;
import unnamed.UiFunctions;
import unnamed.UiModifier;
import unnamed.UnitValue;
import unnamed.ValueState;

public final class MotionKt {
    public static UnitValue applyScale(ValueState scale, LayerScope layer) {
        return pressScale$lambda$2$0(scale, layer);
    }

    /** Scales the element down while pressed; a quick tween on press, a bouncy spring on release. */
    public static final UiModifier pressScale(UiModifier modifier, PressSource interaction, float scaleTo,
            ComposeContext composer, int changed, int defaults) {
        // Bit 2 of defaults marks scaleTo as omitted, in which case 0.96 is the target.
        float target = (defaults & 2) != 0 ? 0.96F : scaleTo;
        MutableCell pressed = StateHelpers.collectIsPressed(interaction, composer, changed >> 3 & 0xe);
        // Pressing uses an 80 ms tween so the shrink follows the touch at once; releasing uses
        // Motion.bounce, which springs back to 1 with some overshoot.
        ValueState scale = FloatAnimations.animateFloat(!pressScale$lambda$0(pressed) ? 1.0F : target,
                pressScale$lambda$0(pressed) ? UiFunctions.tween(80, 0, null, 6) : Motion.INSTANCE.bounce(),
                "press", composer, 3072, 20);
        ComposeContextImpl impl = (ComposeContextImpl) composer;
        boolean scaleChanged = impl.changed(scale);
        Object remembered = impl.rememberedValue();
        // The stored block is reused unless scale is a different state object or nothing has been
        // stored yet.
        if (scaleChanged || remembered == EmptyMarkers.EMPTY) {
            remembered = new ScaleLayerLambda(scale, 1);
            impl.updateRememberedValue(remembered);
        }
        Callback1 layerBlock = (Callback1) remembered;
        return modifier.then(Layouts.graphicsLayer(RootModifier.INSTANCE, layerBlock));
    }

    private static final boolean pressScale$lambda$0(ValueState pressed) {
        return (Boolean) pressed.getValue();
    }

    private static final float pressScale$lambda$1(ValueState scale) {
        return ((Number) scale.getValue()).floatValue();
    }

    private static final UnitValue pressScale$lambda$2$0(ValueState scale, LayerScope layer) {
        float value = pressScale$lambda$1(scale);
        LayerScopeImpl layerImpl = (LayerScopeImpl) layer;
        layerImpl.setScaleX(value);
        // Both axes get the same value, so the element shrinks uniformly.
        layerImpl.setScaleY(pressScale$lambda$1(scale));
        return UnitValue.INSTANCE;
    }
}
