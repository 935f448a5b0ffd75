/*
 * Collects the app's motion tokens: durations in milliseconds, three cubic easing curves, and
 * factories that build tween, spring, enter and exit specs from them. Entering and expanding
 * motions use decel, and exiting and collapsing ones use accel. Each enter or exit transition
 * combines a size, scale or slide part with a fade through plus. The factories build a new spec on
 * every call; only the easings and itemPlacement are shared instances. pressScale shrinks an
 * element while it is pressed: it collects the pressed state from the interaction source, animates
 * a float between 1 and the target scale, and copies it into scaleX and scaleY in a graphics
 * layer.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.IntOffset

object Motion {
    // Duration tokens (ms).
    const val BASE = 200
    const val FAST = 120
    const val MORPH = 380
    const val PRESS = 80
    const val SLOW = 300

    /** Decelerating curve: entering, expanding. */
    val decel = CubicBezierEasing(0.2f, 0f, 0f, 1f)

    /** Accelerating curve: exiting, collapsing. */
    val accel = CubicBezierEasing(0.4f, 0f, 1f, 1f)

    /**
     * A curve that starts faster than decel; it is only exposed as out, and none of the
     * factories in this object use it.
     */
    val out = CubicBezierEasing(0.2f, 0.8f, 0.3f, 1f)

    /** Item placement (insert / reorder): critically damped spring. */
    val itemPlacement: FiniteAnimationSpec<IntOffset> = spring(1f, 400f)

    /**
     * Uses the same 200 ms as BASE, but as a literal, so editing BASE does not change this spec;
     * the other factories are written the same way.
     */
    fun <T> base(): TweenSpec<T> = tween(200, easing = decel)

    // Damping 0.62 is below the 1.0 used by settle, so this spring overshoots before coming to
    // rest.
    fun <T> bounce(): SpringSpec<T> = spring(0.62f, 400f)

    // The height collapses over 200 ms while the fade takes only 120 ms, so the content is
    // gone before the space has fully closed.
    fun conceal(): ExitTransition = shrinkVertically(tween(200, easing = accel)) + fadeOut(tween(120))

    fun fadeIn(): EnterTransition = fadeIn(tween(200, easing = decel))

    fun fadeOut(): ExitTransition = fadeOut(tween(120, easing = accel))

    fun <T> fast(): TweenSpec<T> = tween(120, easing = accel)

    // A stiff spring grows the element from 94% to full size while a 120 ms fade runs
    // alongside.
    fun popIn(): EnterTransition = scaleIn(spring(0.75f, 1500f), 0.94f) + fadeIn(tween(120))

    // Scales toward 97% around the centre in 120 ms with accel, alongside a fade of the same
    // length.
    fun popOut(): ExitTransition = scaleOut(tween(120, easing = accel), 0.97f) + fadeOut(tween(120))

    // The fade starts 60 ms late and lasts 200 ms, so it ends at 260 ms, before the 300 ms
    // expansion finishes.
    fun reveal(): EnterTransition = expandVertically(tween(300, easing = decel)) + fadeIn(tween(200, 60))

    fun <T> settle(): SpringSpec<T> = spring(1f, 400f)

    /** Vertical slide by height * fromBottom / 5 plus a delayed fade-in. */
    fun slideIn(fromBottom: Int): EnterTransition =
        // The 300 ms decel slide runs alongside a fade that starts 40 ms in and lasts 200 ms.
        // Example: height 100 and fromBottom 1 give 20, a fifth of the height; integer division
        // truncates toward zero.
        slideInVertically(tween(300, easing = decel)) { height -> height * fromBottom / 5 } +
            fadeIn(tween(200, 40, decel))

    /** Vertical slide by -height * targetBottom / 6 plus a fade-out. */
    fun slideOut(targetBottom: Int): ExitTransition =
        // The exit slide takes 180 ms against slideIn's 300 ms, and its 120 ms fade ends before
        // the slide does. Example: height 120 and targetBottom 1 give -20, the opposite sign to
        // slideIn's offset for the same factor.
        slideOutVertically(tween(180, easing = accel)) { height -> -height * targetBottom / 6 } +
            fadeOut(tween(120, easing = accel))

    fun <T> slow(): TweenSpec<T> = tween(300, easing = decel)
}

/** Scales the element down while pressed; a quick tween on press, a bouncy spring on release. */
@Composable
fun Modifier.pressScale(interaction: InteractionSource, scaleTo: Float = 0.96f): Modifier {
    val pressed by interaction.collectIsPressedAsState()
    // Pressing uses an 80 ms tween so the shrink follows the touch at once; releasing uses
    // Motion.bounce, which springs back to 1 with some overshoot.
    val scale = animateFloatAsState(
        if (pressed) scaleTo else 1f,
        if (pressed) tween(80) else Motion.bounce(),
        label = "press",
    )
    // Both axes get the same value, so the element shrinks uniformly.
    return this.then(Modifier.graphicsLayer { scaleX = scale.value; scaleY = scale.value })
}
