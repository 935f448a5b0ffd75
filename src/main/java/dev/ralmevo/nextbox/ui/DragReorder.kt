/*
 * Drag-to-reorder for lists whose rows carry a key. A row marked with dragRow follows the finger
 * while it is the dragged one and slides into its new place otherwise; the drag itself starts from
 * a handle (dragHandle) or from a long press on the row (longPressDrag). Whenever the dragged row
 * passes half a neighbour, onMove swaps the two and the neighbour slides over from where it was.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import kotlin.math.abs
import kotlinx.coroutines.withTimeoutOrNull

/** Remembered so one drag keeps its state across recompositions. */
@Composable
fun rememberDragState(): DragState = remember { DragState() }

/**
 * The row with [key]: drawn on top and moved by the drag offset while it is dragged; otherwise,
 * after a swap, it slides from its old place into the new one.
 */
fun Modifier.dragRow(state: DragState, key: Any?): Modifier = composed {
    val slide = remember { Animatable(0f) }
    val shift = state.shifts[key]
    LaunchedEffect(shift?.serial) {
        if (shift != null) {
            slide.snapTo(shift.from)
            slide.animateTo(0f, Motion.base())
        }
    }
    val dragging = state.key == key
    onSizeChanged { state.rowHeight = it.height.toFloat() }
        .zIndex(if (dragging) 1f else 0f)
        .graphicsLayer { translationY = if (dragging) state.offset else slide.value }
}

/**
 * Moves the dragged row by [dy]: past half a row (plus the [stepPx] gap) it swaps with the
 * neighbour in [keys] through onMove, and the offset keeps it under the finger.
 */
private fun DragState.drag(key: Any?, keys: List<Any?>, stepPx: Float, dy: Float, onMove: (Int, Int) -> Unit) {
    offset += dy
    val pitch = rowHeight + stepPx
    val at = keys.indexOf(key)
    if (at < 0) return
    if (offset > pitch / 2 && at < keys.lastIndex) {
        onMove(at, at + 1)
        shift(keys[at + 1], pitch)
        offset -= pitch
    } else if (offset < -pitch / 2 && at > 0) {
        onMove(at, at - 1)
        shift(keys[at - 1], -pitch)
        offset += pitch
    }
}

private fun DragState.end() {
    key = null
    offset = 0f
}

/**
 * A grip that drags the row with [key] among [keys], rows [step] apart; [onMove] gets the index
 * moved from and to.
 */
fun Modifier.dragHandle(state: DragState, key: Any?, keys: List<Any?>, step: Dp, onMove: (Int, Int) -> Unit): Modifier = composed {
    val latestKeys by rememberUpdatedState(keys)
    val latestMove by rememberUpdatedState(onMove)
    pointerInput(key) {
        detectDragGestures(
            onDragStart = { state.key = key; state.offset = 0f },
            onDragEnd = { state.end() },
            onDragCancel = { state.end() },
        ) { change, amount ->
            change.consume()
            state.drag(key, latestKeys, step.toPx(), amount.y, latestMove)
        }
    }
}

/**
 * A long press on the row with [key] lifts it for dragging among [keys] when [enabled]; letting
 * go after a move calls [onDrop], letting go without one calls [onLongPress]. The row's own taps
 * still work, since events are only taken once the press has lasted.
 */
fun Modifier.longPressDrag(
    state: DragState,
    key: Any?,
    keys: List<Any?>,
    step: Dp,
    enabled: Boolean,
    onMove: (Int, Int) -> Unit,
    onDrop: () -> Unit,
    onLongPress: () -> Unit,
): Modifier = composed {
    val latestKeys by rememberUpdatedState(keys)
    val latestMove by rememberUpdatedState(onMove)
    val latestDrop by rememberUpdatedState(onDrop)
    val latestLong by rememberUpdatedState(onLongPress)
    pointerInput(key, enabled) {
        if (!enabled) return@pointerInput
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            // A release or a move beyond the touch slop before the timeout is a tap or a scroll.
            val early = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                while (true) {
                    val change = awaitPointerEvent(PointerEventPass.Initial).changes.first { it.id == down.id }
                    if (!change.pressed || abs(change.position.y - down.position.y) > viewConfiguration.touchSlop) return@withTimeoutOrNull true
                }
                @Suppress("UNREACHABLE_CODE") false
            }
            if (early != null) return@awaitEachGesture
            state.key = key
            state.offset = 0f
            var moved = false
            while (true) {
                val change = awaitPointerEvent(PointerEventPass.Initial).changes.first { it.id == down.id }
                change.consume()
                if (!change.pressed) break
                val dy = change.position.y - change.previousPosition.y
                if (dy != 0f) {
                    moved = true
                    state.drag(key, latestKeys, step.toPx(), dy, latestMove)
                }
            }
            state.end()
            if (moved) latestDrop() else latestLong()
        }
    }
}

/** Reports where each press begins, inside the layout, to [onPress]. */
fun Modifier.pressPosition(onPress: (Offset) -> Unit): Modifier = pointerInput(Unit) {
    awaitEachGesture { onPress(awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial).position) }
}
