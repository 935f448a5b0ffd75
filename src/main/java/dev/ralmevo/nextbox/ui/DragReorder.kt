/*
 * Long-press drag to reorder the rows of a list, built on DragState. The dragged row follows the
 * finger; each time it passes half a row its key swaps places with its neighbour through onMove,
 * and the rows it passed slide from their old place to their new one. A drag can also start from
 * a grip (dragHandle), or from a long press that opens a menu when the finger does not move
 * (longPressDrag); pressPosition tells where a press began, for such a menu.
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.withTimeoutOrNull

/** One drag state for one list. */
@Composable
fun rememberDragState(): DragState = remember { DragState() }

/**
 * Moves the row [key] by the drag offset while it is dragged, and slides it from where it was
 * when a dragged row passed it.
 */
@Composable
fun Modifier.dragRow(state: DragState, key: Any?): Modifier {
    val slide = remember { Animatable(0f) }
    val shift = state.shifts[key]
    LaunchedEffect(shift?.serial) {
        if (shift != null) {
            slide.snapTo(shift.from)
            slide.animateTo(0f, Motion.base())
        }
    }
    return graphicsLayer { translationY = if (state.key == key) state.offset else slide.value }
}

/** Draws the row [key] above its neighbours while it is dragged. */
fun Modifier.dragAbove(state: DragState, key: Any?): Modifier = zIndex(if (state.key == key) 1f else 0f)

/**
 * A long press on this row starts dragging [key] among [keys] (the rows in their shown order,
 * [gap] apart). Passing half a row reports a move from one position to another through [onMove];
 * the caller reorders its list and the keys come back in the new order.
 */
@Composable
fun Modifier.longPressReorder(state: DragState, key: Any?, keys: List<Any?>, gap: Dp, onMove: (Int, Int) -> Unit): Modifier =
    longPressDrag(state, key, keys, gap, true, onMove, {}, {})

/** Starts dragging [key]: rows are [pitch] apart, gap included. */
private fun DragState.lift(key: Any?, pitch: Float) {
    rowHeight = pitch
    offset = 0f
    this.key = key
}

/** Moves the dragged [key] by [dy] among [order], as longPressReorder does. */
private fun DragState.dragBy(key: Any?, order: List<Any?>, dy: Float, move: (Int, Int) -> Unit) {
    offset += dy
    val from = order.indexOf(key)
    val to = (from + (offset / rowHeight).roundToInt()).coerceIn(0, order.lastIndex)
    if (from >= 0 && to != from) {
        // The passed rows move one place back towards where the dragged row was.
        val passed = if (to > from) order.subList(from + 1, to + 1) else order.subList(to, from)
        val back = if (to > from) rowHeight else -rowHeight
        passed.forEach { shift(it, back) }
        offset -= (to - from) * rowHeight
        move(from, to)
    }
}

private fun DragState.drop() {
    key = null
    offset = 0f
}

/**
 * A grip that drags the row [key] among [keys] (rows of the grip's own height, [gap] apart) as
 * soon as it moves.
 */
@Composable
fun Modifier.dragHandle(state: DragState, key: Any?, keys: List<Any?>, gap: Dp, onMove: (Int, Int) -> Unit): Modifier {
    val order by rememberUpdatedState(keys)
    val move by rememberUpdatedState(onMove)
    return pointerInput(key) {
        detectDragGestures(
            onDragStart = { state.lift(key, size.height + gap.toPx()) },
            onDragEnd = { state.drop() },
            onDragCancel = { state.drop() },
        ) { change, amount ->
            change.consume()
            state.dragBy(key, order, amount.y, move)
        }
    }
}

/**
 * A long press on the row [key] lifts it among [keys] ([gap] apart) while [enabled]: letting go
 * after a move calls [onDrop], letting go without one [onLongPress]. Events are watched before the
 * row's own handlers and taken only once the press has lasted, so taps and scrolling still work.
 */
@Composable
fun Modifier.longPressDrag(
    state: DragState,
    key: Any?,
    keys: List<Any?>,
    gap: Dp,
    enabled: Boolean,
    onMove: (Int, Int) -> Unit,
    onDrop: () -> Unit,
    onLongPress: () -> Unit,
): Modifier {
    val order by rememberUpdatedState(keys)
    val move by rememberUpdatedState(onMove)
    val dropped by rememberUpdatedState(onDrop)
    val pressed by rememberUpdatedState(onLongPress)
    return pointerInput(key, enabled) {
        if (!enabled) return@pointerInput
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            // A release or a move beyond the touch slop before the timeout is a tap or a scroll.
            val early = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                while (true) {
                    val change = awaitPointerEvent(PointerEventPass.Initial).changes.first { it.id == down.id }
                    if (!change.pressed || abs(change.position.y - down.position.y) > viewConfiguration.touchSlop) break
                }
            }
            if (early != null) return@awaitEachGesture
            state.lift(key, size.height + gap.toPx())
            var moved = false
            while (true) {
                val change = awaitPointerEvent(PointerEventPass.Initial).changes.first { it.id == down.id }
                change.consume()
                if (!change.pressed) break
                val dy = change.position.y - change.previousPosition.y
                if (dy != 0f) {
                    moved = true
                    state.dragBy(key, order, dy, move)
                }
            }
            state.drop()
            if (moved) dropped() else pressed()
        }
    }
}

/** Reports where each press begins, inside the layout, to [onPress]. */
fun Modifier.pressPosition(onPress: (Offset) -> Unit): Modifier = pointerInput(Unit) {
    awaitEachGesture { onPress(awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial).position) }
}
