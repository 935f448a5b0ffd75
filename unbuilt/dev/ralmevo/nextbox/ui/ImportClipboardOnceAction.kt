package dev.ralmevo.nextbox.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the same import as ImportClipboardAction, and keeps no record of earlier calls.
 */
internal class ImportClipboardOnceAction(
    private val activity: ComponentActivity,
    private val toast: (String) -> Unit,
    private val scope: CoroutineScope,
    private val tab: MutableState<Tab>,
) : () -> Unit {
    override fun invoke() { nextBoxAppImportClipboard(activity, toast, scope, tab) }
}
