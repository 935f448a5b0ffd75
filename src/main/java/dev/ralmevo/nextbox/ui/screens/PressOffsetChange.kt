/*
 * Stores the latest press position in shared Compose state, replacing the previous one.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class PressOffsetChange(
    private val pressAt: MutableState<Offset>
) : Function1<Offset, Unit> {
    override fun invoke(it: Offset) {
        pressAt.value = it
    }
}
