/*
 * Pointer handler for the saturation-value area. It holds hue, saturation and a shared st2 state,
 * and casts each event to zv1. kind 0 sends it to onPointerChange; any other kind sends it to
 * onPointerMoved.
 */
package dev.ralmevo.nextbox.ui.screens;

import unnamed.es0;
import unnamed.st2;
import unnamed.zv1;

public final class SaturationValueHandler implements es0 {
    public final int kind;
    /**
     * hue and saturation are captured once and never updated.
     */
    public final float hue;
    public final float saturation;
    public final st2 state;

    public SaturationValueHandler(float hue1, float saturation1, st2 state1, int kind1) {
        kind = kind1;
        hue = hue1;
        saturation = saturation1;
        state = state1;
    }

    @Override
    public final Object invoke(Object o) {
        switch (kind) {
            case 0:
                {
                    st2 animatedState = state;
                    zv1 pointer = (zv1) o;
                    return ThemeSheetKt$SaturationValue$1$1$1.onPointerChange(hue, saturation, animatedState, pointer);
                }
            default:
                {
                    st2 animatedState = state;
                    zv1 pointer = (zv1) o;
                    return ThemeSheetKt$SaturationValue$1$2$1.onPointerMoved(hue, saturation, animatedState, pointer);
                }
        }
    }
}
