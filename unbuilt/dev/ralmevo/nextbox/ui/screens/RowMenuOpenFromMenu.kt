/*
 * Works like RowMenuOpen: it sets the shared rowMenu flag to true.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import unnamed.Callback

internal class RowMenuOpenFromMenu(
    private val rowMenu: MutableState<Boolean>
) : Callback {
    override fun invoke() {
        rowMenu.value = true
    }
}
