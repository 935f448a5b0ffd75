/*
 * Opens the row menu by setting the shared rowMenu flag to true.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import unnamed.Callback

internal class RowMenuOpen(
    private val rowMenu: MutableState<Boolean>
) : Callback {
    override fun invoke() {
        rowMenu.value = true
    }
}
