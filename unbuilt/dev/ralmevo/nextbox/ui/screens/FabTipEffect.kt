/*
 * Shows a one-time tip: unless tipShown is already true, raises tip after 600 ms and lowers it
 * four seconds later.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import dev.ralmevo.nextbox.data.Prefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class FabTipEffect(
    private val tipShown: State<Boolean>,
    private val tip: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (tipShown.value) return
        delay(600)
        tip.value = true
        // This is saved before the four-second wait, so a cancel while the tip is visible still
        // marks it as shown.
        Prefs.setFabTipShown()
        delay(4000)
        tip.value = false
    }
}
