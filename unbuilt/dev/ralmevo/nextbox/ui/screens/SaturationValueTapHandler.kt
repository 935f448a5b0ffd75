/*
 * Feeds saturationValueAt from both callbacks of ug0.e: the start offset, then each pointer
 * change, so the field keeps updating through a gesture.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import unnamed.h62
import unnamed.l62
import unnamed.st2
import unnamed.ug0
import unnamed.zv1

/** Pointer handler on the saturation/value field: sets both at the start of a drag and on every move, consuming the moves. */
private class SaturationValueTapHandler(
    private val width: Float,
    private val height: Float,
    private val changeDelegate: st2,
) : PointerInputEventHandler {
    override suspend fun l62.invoke() =
        ug0.e(
            this,
            { offset: zv1 -> saturationValueAt(width, height, changeDelegate, offset.x, offset.y) },
        ) { pointer: h62, _: zv1 ->
            pointer.a()
            // The position comes from the pointer's c after a() is called, and the zv1 argument is
            // ignored; both x and y go through with width and height.
            saturationValueAt(width, height, changeDelegate, pointer.c.x, pointer.c.y)
        }
}
