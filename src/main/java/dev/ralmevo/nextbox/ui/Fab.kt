/*
 * Builds a 68dp button whose behaviour lives in shared Animatable state: the pointer-input
 * coroutine writes hold and press, drawBehind reads hold and the spin transition to paint the
 * rings, and graphicsLayer reads press to scale the inner disc. Because those values are read
 * inside draw and layer lambdas, animation frames redraw without recomposing. Callers style the
 * disc through content, which receives the sized, padded, scaled modifier and returns the one
 * applied to the inner Box.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.ui.theme.Nb
import kotlinx.coroutines.launch

// Floating action button: a tap fires `onClick` as soon as the pointer lifts; holding for HOLD_MS
// fires `onLongClick` with a haptic cue. A ring fills while the button is held, and the press
// scales the inner disc. For accessibility the tap is the labelled click action and the long
// press is offered as a custom action.
private const val HOLD_MS = 500

@Composable
fun NbFab(
    icon: ImageVector,
    label: String,
    description: String,
    showTrack: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = Nb.c.accentStrong,
    /** Turns the padded, press-scaled base modifier into the inner disc's modifier. */
    content: @Composable (Modifier) -> Modifier,
) {
    val c = Nb.c
    // When c.duo is set, the rings use a sweep gradient that starts and ends on color, so the seam
    // at the start angle matches; otherwise one solid color is used.
    val brush = if (c.duo) {
        Brush.sweepGradient(listOf(color, c.accent2, color))
    } else {
        SolidColor(color)
    }
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()

    // Animatable hold progress (0→1) and press scale (1 = at rest).
    val hold = remember { Animatable(0f) }
    val press = remember { Animatable(1f) }
    // pointerInput(Unit) is never restarted, so the callbacks are read through updated state.
    val clickState = rememberUpdatedState(onClick)
    val longState = rememberUpdatedState(onLongClick)
    // One full turn per second with linear easing, so the spinning arc moves at a constant speed
    // and has no visible jump at the wrap from 360 back to 0.
    val spin = rememberInfiniteTransition("fab").animateFloat(
        0f, 360f, infiniteRepeatable(tween(1000, easing = LinearEasing)), label = "spin",
    )

    Box(
        modifier
            .size(68.dp)
            .drawBehind {
                val sw = 3.dp.toPx()
                // Insetting by half the stroke plus 1dp keeps the whole stroke inside the box:
                // with a 3dp stroke the arc's centre line sits 2.5dp from each edge.
                val inset = 1.dp.toPx() + sw / 2
                val topLeft = Offset(inset, inset)
                val arcSize = Size(size.width - 2 * inset, size.height - 2 * inset)
                if (showTrack) {
                    // Faint full track plus a spinning accent arc.
                    drawArc(color.copy(alpha = .18f), 0f, 360f, false, topLeft, arcSize, style = Stroke(sw))
                    // Subtracting 90 starts angle 0 at the top rather than the right; the arc
                    // always covers 100 degrees.
                    drawArc(brush, spin.value - 90f, 100f, false, topLeft, arcSize, style = Stroke(sw, cap = StrokeCap.Round))
                }
                if (hold.value > 0f) {
                    // The arc grows clockwise from the top; hold at 0.5, for example, draws 180
                    // degrees, reaching the bottom.
                    drawArc(brush, -90f, 360f * hold.value, false, topLeft, arcSize, style = Stroke(sw, cap = StrokeCap.Round))
                }
            }
            .semantics(mergeDescendants = true) {
                contentDescription = label
                role = Role.Button
                // Returning true reports the action as handled; both actions call through the
                // updated state, so they reach the latest lambdas.
                onClick(label = label) { clickState.value(); true }
                customActions = listOf(
                    CustomAccessibilityAction(description) { longState.value(); true },
                )
            }
            .pointerInput(Unit) {
                awaitEachGesture {
                    val down = awaitFirstDown()
                    // Consuming the down marks it as taken, so other handlers that check
                    // consumption ignore this press.
                    down.consume()
                    scope.launch { press.animateTo(.93f, tween(80)) }
                    // The ring's fill uses the same HOLD_MS as the timeout below, so it reaches
                    // full at about the moment the long press fires.
                    val holdJob = scope.launch { hold.animateTo(1f, tween(HOLD_MS, easing = LinearEasing)) }
                    // Returns as soon as the pointer lifts (or drops out of the events) before
                    // HOLD_MS; a timeout means the button was held.
                    val heldToMenu = withTimeoutOrNull(HOLD_MS.toLong()) {
                        while (true) {
                            val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                            if (!change.pressed) {
                                change.consume()
                                break
                            }
                        }
                        true
                    } == null
                    // Stops the fill where it is; after a quick tap the ring then animates back
                    // from that partial value.
                    holdJob.cancel()
                    if (!heldToMenu) {
                        // The tap is only reported on release, never while the finger is still
                        // down.
                        clickState.value()
                    } else {
                        // The haptic cue and onLongClick happen at the timeout itself, while the
                        // pointer is still held.
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        longState.value()
                        // Consume the rest of the gesture until the pointer is released.
                        while (true) {
                            val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                            change.consume()
                            if (!change.pressed) break
                        }
                    }
                    // Both reset animations run in the outer scope, so they continue after this
                    // gesture block returns and the next gesture begins.
                    scope.launch { hold.animateTo(0f, Motion.fast()) }
                    scope.launch { press.animateTo(1f, Motion.bounce()) }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            content(
                Modifier
                    .padding(6.dp)
                    .size(56.dp)
                    .graphicsLayer {
                        scaleX = press.value
                        scaleY = press.value
                    },
            ),
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no description of its own because the merged semantics above already
            // give the button its label.
            Icon(icon, null, Modifier.size(26.dp), tint = Color.White)
        }
    }
}
