/*
 * Tracks one drag-to-reorder gesture. The dragged key and its offset sit in snapshot states and
 * the row height is a plain field. shifts maps each moved row's key to a Shift carrying its start
 * position and a serial from a counter owned here.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 拖动排序的状态：被拖动行的 key、它的偏移量、行高，以及其它行的位移记录。
 */
class DragState {
    var key by mutableStateOf<Any?>(null)
        internal set
    var offset by mutableFloatStateOf(0f)
        internal set

    /** 行高。 */
    internal var rowHeight = 1f

    /** key → [Shift]。 */
    internal val shifts = mutableStateMapOf<Any?, Shift>()

    /**
     * Only shift changes serial and nothing resets it, so serials keep rising across all keys
     * until int overflow wraps them negative.
     */
    private var serial = 0

    /**
     * 记录 [key] 这一行的位移起点 [from]，并给它一个递增的序号。
     */
    internal fun shift(key: Any?, from: Float) {
        // Pre-increments serial so the first Shift gets 1. A second call for the same key replaces
        // its entry: from 10f with serial 1, then from 4f with serial 2, leaves only (4f, 2).
        serial++
        shifts[key] = Shift(from, serial)
    }

    /** 一行的位移起点 [from] 和它的序号。 */
    class Shift(val from: Float, val serial: Int)
}
