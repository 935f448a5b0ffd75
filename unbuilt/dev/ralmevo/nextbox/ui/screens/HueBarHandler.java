/*
 * Pointer handler for the hue bar. It holds a fraction and a shared st2 state and passes each zv1
 * event, with both, to one of two helpers. kind 0 picks the first; any other kind picks the
 * second.
 */
package dev.ralmevo.nextbox.ui.screens;

import unnamed.es0;
import unnamed.st2;
import unnamed.zv1;

public final class HueBarHandler implements es0 {
    public final int kind;
    /**
     * Fixed at construction, so a new handler is needed for a different fraction.
     */
    public final float fraction;
    public final st2 state;

    public HueBarHandler(float fraction1, st2 state1, int kind1) {
        kind = kind1;
        fraction = fraction1;
        state = state1;
    }

    @Override
    public final Object invoke(Object o) {
        switch (kind) {
            case 0:
                {
                    st2 animatedState = state;
                    zv1 pointer = (zv1) o;
                    return ThemeSheetKt$HueBar$1$1$1.onPointerChange(fraction, animatedState, pointer);
                }
            default:
                {
                    st2 animatedState = state;
                    zv1 pointer = (zv1) o;
                    return ThemeSheetKt$HueBar$1$2$1.onPointerChange(fraction, animatedState, pointer);
                }
        }
    }
}
