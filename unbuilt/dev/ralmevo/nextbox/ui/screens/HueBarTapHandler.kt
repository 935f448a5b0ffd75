/*
 * Drives hueBarAt from both callbacks given to ug0.e: the starting offset and then each pointer
 * change, so the hue follows the whole gesture.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import unnamed.h62
import unnamed.l62
import unnamed.st2
import unnamed.ug0
import unnamed.zv1

/** Pointer handler on the hue bar: sets the hue at the start of a drag and on every move, consuming the moves. */
private class HueBarTapHandler(
    private val width: Float,
    private val changeDelegate: st2,
) : PointerInputEventHandler {
    override suspend fun l62.invoke() =
        ug0.e(
            this,
            { offset: zv1 -> hueBarAt(width, changeDelegate, offset.x) },
        ) { pointer: h62, _: zv1 ->
            pointer.a()
            // The x value comes from the pointer's c after a() has run, not from the zv1 argument,
            // which is ignored.
            hueBarAt(width, changeDelegate, pointer.c.x)
        }
}
