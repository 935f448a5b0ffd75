/*
 * Long-press drag to reorder the rows of a list, built on DragState. The dragged row follows the
 * finger; each time it passes half a row its key swaps places with its neighbour through onMove,
 * and the rows it passed slide from their old place to their new one.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import kotlin.math.roundToInt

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
fun Modifier.longPressReorder(state: DragState, key: Any?, keys: List<Any?>, gap: Dp, onMove: (Int, Int) -> Unit): Modifier {
    val order by rememberUpdatedState(keys)
    val move by rememberUpdatedState(onMove)
    return pointerInput(key) {
        detectDragGesturesAfterLongPress(
            onDragStart = {
                state.rowHeight = size.height + gap.toPx()
                state.offset = 0f
                state.key = key
            },
            onDrag = { change, amount ->
                change.consume()
                state.offset += amount.y
                val from = order.indexOf(key)
                val to = (from + (state.offset / state.rowHeight).roundToInt()).coerceIn(0, order.lastIndex)
                if (from >= 0 && to != from) {
                    // The passed rows move one place back towards where the dragged row was.
                    val passed = if (to > from) order.subList(from + 1, to + 1) else order.subList(to, from)
                    val back = if (to > from) state.rowHeight else -state.rowHeight
                    passed.forEach { state.shift(it, back) }
                    state.offset -= (to - from) * state.rowHeight
                    move(from, to)
                }
            },
            onDragEnd = { state.key = null; state.offset = 0f },
            onDragCancel = { state.key = null; state.offset = 0f },
        )
    }
}
