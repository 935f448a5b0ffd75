/*
 * Routes pointer input on a saturation/value field of the given size to saturationValueAt, using
 * the positions that fz2.d passes in.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import unnamed.fz2
import unnamed.l62
import unnamed.st2
import unnamed.zv1

/** Pointer handler on the saturation/value field: sets both from the pointer position. */
private class SaturationValueDragHandler(
    private val width: Float,
    private val height: Float,
    private val changeDelegate: st2,
) : PointerInputEventHandler {
    /**
     * Both coordinates are passed, x against width and y against height, so one offset sets two
     * values at once.
     */
    override suspend fun l62.invoke() =
        fz2.d(this) { offset: zv1 ->
            saturationValueAt(width, height, changeDelegate, offset.x, offset.y)
        }
}
