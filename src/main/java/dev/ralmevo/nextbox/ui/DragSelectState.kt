/*
 * Holds one drag-to-select gesture. The active flag and y position sit in snapshot states, while
 * the starting selection, anchor row, current row and select-or-clear flag are plain fields.
 * Nothing here derives one field from another, so callers keep them consistent.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 拖动多选的状态。
 */
class DragSelectState {
    var active by mutableStateOf(false)
        internal set

    /** 按下开始时选中态的 key 集合。 */
    internal var before: Set<Any?> = emptySet()

    /**
     * 本次拖动的锚行（按下时的行索引）。There is no range or order check: anchor and current both
     * start at -1 and may be set in either order, for example anchor 5 and current 2.
     */
    internal var anchor = -1

    /** 最新被扫过的行（anchor/current 之间就是本次框选范围）。 */
    internal var current = -1

    /** 本次拖动要把框选范围"设为选中"还是"设为没选"。 */
    internal var select = true

    /** y starts at 0. */
    internal var y by mutableFloatStateOf(0f)
}
