/*
 * Routes pointer input on a hue bar of the given width to hueBarAt, using the positions that fz2.d
 * passes in.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import unnamed.fz2
import unnamed.l62
import unnamed.st2
import unnamed.zv1

/** Pointer handler on the hue bar: sets the hue from the x position of the pointer. */
private class HueBarDragHandler(
    private val width: Float,
    private val changeDelegate: st2,
) : PointerInputEventHandler {
    /**
     * Only the x coordinate of each offset is used, and y is dropped.
     */
    override suspend fun l62.invoke() =
        fz2.d(this) { offset: zv1 ->
            hueBarAt(width, changeDelegate, offset.x)
        }
}
