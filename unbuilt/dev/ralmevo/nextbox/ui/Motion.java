/*
 * Collects the app's motion tokens: durations in milliseconds, three cubic easing curves, and
 * factories that build tween, spring, enter and exit specs from them. Entering and expanding
 * motions use decel, and exiting and collapsing ones use accel. Each enter or exit transition
 * combines a size, scale or slide part with a fade through plus. The factories build a new spec on
 * every call; only the easings and itemPlacement are shared instances. The static offset helpers
 * compute the height-based formulas given for slideIn and slideOut.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.AnimSpec;
import unnamed.CubicEasing;
import unnamed.EnterAnim;
import unnamed.EnterAnimImpl;
import unnamed.ExitAnim;
import unnamed.ExitAnimImpl;
import unnamed.ScaleAnim;
import unnamed.SlideAnim;
import unnamed.SlideOffsetFn;
import unnamed.SlideOffsetWrapper;
import unnamed.SpringConfig;
import unnamed.TransformOrigins;
import unnamed.TransitionParts;
import unnamed.Transitions;
import unnamed.TweenConfig;
import unnamed.UiFunctions;

public final class Motion {
    public static final int $stable = 0;
    // Duration tokens (ms).
    public static final int BASE = 200;
    public static final int FAST = 120;
    public static final int MORPH = 380;
    public static final int PRESS = 80;
    public static final int SLOW = 300;
    public static final Motion INSTANCE = new Motion();
    /** Decelerating curve: entering, expanding. */
    private static final CubicEasing decel = new CubicEasing(0.2F, 0.0F, 0.0F, 1.0F);
    /** Accelerating curve: exiting, collapsing. */
    private static final CubicEasing accel = new CubicEasing(0.4F, 0.0F, 1.0F, 1.0F);
    /**
     * A curve that starts faster than decel; it is only exposed through getOut, and none of the
     * factories in this class use it.
     */
    private static final CubicEasing out = new CubicEasing(0.2F, 0.8F, 0.3F, 1.0F);
    /** Item placement (insert / reorder): critically damped spring. */
    private static final AnimSpec itemPlacement = UiFunctions.spring(1.0F, 400.0F, null, 4);

    private Motion() {}

    public static int slideOutOffset(int targetBottom, int height) {
        return slideOut$lambda$0(targetBottom, height);
    }

    public static int slideInOffset(int fromBottom, int height) {
        return slideIn$lambda$0(fromBottom, height);
    }

    private static final int slideIn$lambda$0(int fromBottom, int height) {
        // Example: height 100 and fromBottom 1 give 20, a fifth of the height; integer division
        // truncates toward zero.
        return height * fromBottom / 5;
    }

    private static final int slideOut$lambda$0(int targetBottom, int height) {
        // Example: height 120 and targetBottom 1 give -20, the opposite sign to slideIn's offset
        // for the same factor.
        return -height * targetBottom / 6;
    }

    /**
     * Uses the same 200 ms as BASE, but as a literal, so editing BASE does not change this spec;
     * the other factories are written the same way.
     */
    public final <T> AnimSpec base() {
        return UiFunctions.tween(200, 0, decel, 2);
    }

    public final <T> AnimSpec bounce() {
        // Damping 0.62 is below the 1.0 used by settle, so this spring overshoots before coming to
        // rest.
        return UiFunctions.spring(0.62F, 400.0F, null, 4);
    }

    public final ExitAnim conceal() {
        // The height collapses over 200 ms while the fade takes only 120 ms, so the content is
        // gone before the space has fully closed.
        return Transitions.shrinkVertically(UiFunctions.tween(200, 0, accel, 2), 14)
                .plus(Transitions.fadeOut(UiFunctions.tween(120, 0, null, 6), 2));
    }

    public final EnterAnim fadeIn() {
        return Transitions.fadeIn(UiFunctions.tween(200, 0, decel, 2), 2);
    }

    public final ExitAnim fadeOut() {
        return Transitions.fadeOut(UiFunctions.tween(120, 0, accel, 2), 2);
    }

    public final <T> AnimSpec fast() {
        return UiFunctions.tween(120, 0, accel, 2);
    }

    public final CubicEasing getAccel() {
        return accel;
    }

    public final CubicEasing getDecel() {
        return decel;
    }

    public final AnimSpec getItemPlacement() {
        return itemPlacement;
    }

    public final CubicEasing getOut() {
        return out;
    }

    public final EnterAnim popIn() {
        // A stiff spring grows the element from 94% to full size while a 120 ms fade runs
        // alongside.
        return Transitions.scaleIn(UiFunctions.spring(0.75F, 1500.0F, null, 4), 0.94F)
                .plus(Transitions.fadeIn(UiFunctions.tween(120, 0, null, 6), 2));
    }

    public final ExitAnim popOut() {
        TweenConfig tween = UiFunctions.tween(120, 0, accel, 2);
        SpringConfig defaultSpring = Transitions.DEFAULT_SPRING;
        long center = TransformOrigins.CENTER;
        // Scales toward 97% around the centre in 120 ms with accel, alongside a fade of the same
        // length.
        return new ExitAnimImpl(new TransitionParts(null, null, null, new ScaleAnim(0.97F, center, tween), null, 119))
                .plus(Transitions.fadeOut(UiFunctions.tween(120, 0, null, 6), 2));
    }

    public final EnterAnim reveal() {
        // The fade starts 60 ms late and lasts 200 ms, so it ends at 260 ms, before the 300 ms
        // expansion finishes.
        return Transitions.expandVertically(UiFunctions.tween(300, 0, decel, 2), 14)
                .plus(Transitions.fadeIn(UiFunctions.tween(200, 60, null, 4), 2));
    }

    public final <T> AnimSpec settle() {
        return UiFunctions.spring(1.0F, 400.0F, null, 4);
    }

    /** Vertical slide by height * fromBottom / 5 plus a delayed fade-in. */
    public final EnterAnim slideIn(int fromBottom) {
        CubicEasing easing = Motion.decel;
        TweenConfig tween = UiFunctions.tween(300, 0, easing, 2);
        SlideOffsetFn offsetFn = new SlideOffsetFn(fromBottom, 1);
        SlideOffsetWrapper offset = new SlideOffsetWrapper(13, offsetFn);
        SpringConfig defaultSpring = Transitions.DEFAULT_SPRING;
        // The 300 ms decel slide runs alongside a fade that starts 40 ms in and lasts 200 ms.
        return new EnterAnimImpl(new TransitionParts(null, new SlideAnim(offset, tween), null, null, null, 125))
                .plus(Transitions.fadeIn(new TweenConfig(200, 40, easing), 2));
    }

    /** Vertical slide by -height * targetBottom / 6 plus a fade-out. */
    public final ExitAnim slideOut(int targetBottom) {
        CubicEasing easing = Motion.accel;
        TweenConfig tween = UiFunctions.tween(180, 0, easing, 2);
        SlideOffsetFn offsetFn = new SlideOffsetFn(targetBottom, 2);
        SlideOffsetWrapper offset = new SlideOffsetWrapper(14, offsetFn);
        SpringConfig defaultSpring = Transitions.DEFAULT_SPRING;
        // The exit slide takes 180 ms against slideIn's 300 ms, and its 120 ms fade ends before
        // the slide does.
        return new ExitAnimImpl(new TransitionParts(null, new SlideAnim(offset, tween), null, null, null, 125))
                .plus(Transitions.fadeOut(UiFunctions.tween(120, 0, easing, 2), 2));
    }

    public final <T> AnimSpec slow() {
        return UiFunctions.tween(300, 0, decel, 2);
    }
}
