/*
 * Turns a long press followed by a vertical drag over a lazy list into range selection. A
 * pointer-input loop waits for a long press and records the starting selection, the anchor row and
 * the select-or-deselect direction in the shared state. It then maps each pointer position to a
 * row with rowAt and rebuilds the selection with applySelection. While active is set, a
 * frame-driven effect scrolls the list near its edges. The gesture sets active only after the
 * other fields, and clears it on every exit.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

/**
 * Remembered so the state survives recomposition while the gesture and the scroll effect share it.
 */
@Composable
fun rememberDragSelectState() = remember { DragSelectState() }

/**
 * Lets the user select a range of rows by long-pressing one row and dragging vertically: the first
 * row touched sets whether the drag selects or deselects, and every row between it and the pointer
 * is joined to (or removed from) the selection — relative to the selection's state when the drag
 * began, so retracing never compounds.
 *
 * Watches events in the initial pass and leaves them unconsumed until a long press is recognized,
 * so taps and the list's own scrolling still work; it only takes over gestures that stay pressed
 * within the touch slop for the long-press timeout. Expects a non-reversed [LazyListState] over a
 * one-row-per-item [items].
 */
@Composable
fun <K> Modifier.dragSelect(
    state: DragSelectState,
    listState: LazyListState,
    items: List<K>,
    selected: Set<K>,
    enabled: Boolean = true,
    onSelectionChange: (Set<K>) -> Unit,
): Modifier {
    // The gesture and effect coroutines outlive recompositions, so they read the latest items,
    // selection and callback through these holders rather than stale captures.
    val currentItems = rememberUpdatedState(items)
    val currentSelected = rememberUpdatedState(selected)
    val currentOnChange = rememberUpdatedState(onSelectionChange)
    val haptic = LocalHapticFeedback.current
    // Pointer positions only arrive on pointer events, so while the drag is held still, a coroutine
    // keeps scrolling the list when the pointer is near the top/bottom edge.
    val density = LocalDensity.current
    // This is the edge-zone height in pixels, and scroll speed grows linearly across it.
    val scrollZone = with(density) { 56.dp.toPx() }

    LaunchedEffect(state.active) {
        while (state.active) {
            withFrameNanos {}
            val info = listState.layoutInfo
            val top = info.viewportStartOffset + info.beforeContentPadding
            val bottom = info.viewportEndOffset - info.afterContentPadding
            val y = state.y
            val speed =
                when {
                    // Example: with a 56 px zone and y at top + 42, (56 − 42) / 56 = 0.25, giving
                    // −6 px per frame; at or above the edge it clamps to −24.
                    y < top + scrollZone -> -((top + scrollZone - y) / scrollZone).coerceIn(0f, 1f) * 24f
                    y > bottom - scrollZone -> ((y - (bottom - scrollZone)) / scrollZone).coerceIn(0f, 1f) * 24f
                    else -> 0f
                }
            // The selection is reapplied only when the list actually moved, because otherwise the
            // row under the pointer is unchanged.
            if (speed != 0f && listState.scrollBy(speed) != 0f) {
                applySelection(state, haptic, currentItems.value, currentOnChange.value, rowAt(listState, currentItems.value, state.y))
            }
        }
    }

    return pointerInput(enabled) {
        if (!enabled) return@pointerInput
        awaitEachGesture {
            // Listening in the Initial pass without requiring an unconsumed down lets the list's
            // own handlers keep seeing every event until a long press is claimed.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            // Only claim it once it is unmistakably a long press: held within touch slop until the timeout.
            val commit =
                withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                    while (true) {
                        val change = awaitPointerEvent(PointerEventPass.Initial).changes.firstOrNull { it.id == down.id }
                        if (change == null || !change.pressed || change.isConsumed || (change.position - down.position).getDistance() > viewConfiguration.touchSlop) break
                    }
                    true
                }
            if (commit == null) {
                val startY = down.position.y + listState.layoutInfo.viewportStartOffset
                val anchor = rowAt(listState, currentItems.value, startY)
                if (anchor < 0) return@awaitEachGesture
                val key = currentItems.value[anchor]
                // This bails out unless the pointer is really inside the anchor row, not just
                // snapped to the nearest one.
                if (listState.layoutInfo.visibleItemsInfo.none { it.key == key && startY >= it.offset && startY < it.offset + it.size }) return@awaitEachGesture
                // applySelection always rebuilds from this snapshot, so retracing the drag
                // restores rows instead of compounding.
                state.before = currentSelected.value
                state.select = key !in currentSelected.value
                state.anchor = anchor
                // Resetting this keeps the first applySelection call for the anchor from being
                // skipped as a repeat.
                state.current = -1
                state.y = startY
                state.active = true
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                applySelection(state, haptic, currentItems.value, currentOnChange.value, anchor)
                try {
                    while (true) {
                        val change = awaitPointerEvent(PointerEventPass.Initial).changes.firstOrNull { it.id == down.id } ?: break
                        // After the claim, every change is consumed so the list does not also
                        // scroll with the finger.
                        change.consume()
                        if (!change.pressed) break
                        state.y = change.position.y + listState.layoutInfo.viewportStartOffset
                        applySelection(state, haptic, currentItems.value, currentOnChange.value, rowAt(listState, currentItems.value, state.y))
                    }
                } finally {
                    // Clearing active here runs even on cancellation, which ends the auto-scroll
                    // loop.
                    state.active = false
                }
            }
        }
    }
}

private fun <K> rowAt(
    listState: LazyListState,
    order: List<K>,
    y: Float,
): Int {
    // Only visible rows whose key appears in order are candidates.
    val rows = listState.layoutInfo.visibleItemsInfo.filter { row -> order.any { it === row.key || it == row.key } }
    val row =
        rows.firstOrNull { y >= it.offset && y < it.offset + it.size }
            // Between rows: snap to the nearest one.
            ?: rows.minByOrNull { kotlin.math.min(kotlin.math.abs(y - it.offset), kotlin.math.abs(y - (it.offset + it.size))) }
            ?: return -1
    // visibleItemsInfo indices are absolute, not list indices — select from the ordered keys.
    return order.indexOfFirst { it === row.key || it == row.key }
}

private fun <K> applySelection(
    state: DragSelectState,
    haptic: HapticFeedback,
    order: List<K>,
    onSelectionChange: (Set<K>) -> Unit,
    target: Int,
) {
    // A negative target means no row, and repeating the current row would only repeat the callback
    // and haptic tick.
    if (target < 0 || target == state.current) return
    state.current = target
    // Example: an anchor of 5 dragged to 2 covers 2..5. Moving back to 4 covers 4..5, and rows 2–3
    // revert to their state in before.
    val range = min(state.anchor, target)..max(state.anchor, target)
    val next = state.before.toMutableSet()
    for (i in range) {
        // getOrNull skips indices beyond the end if the items list shrank mid-drag.
        val key = order.getOrNull(i) ?: continue
        if (state.select) next.add(key) else next.remove(key)
    }
    // before holds keys of this list, so the rebuilt set is one of K.
    @Suppress("UNCHECKED_CAST")
    onSelectionChange(next as Set<K>)
    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
}
