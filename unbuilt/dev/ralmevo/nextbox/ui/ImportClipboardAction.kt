package dev.ralmevo.nextbox.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Wraps nextBoxAppImportClipboard with its arguments as a () -> Unit callback.
 */
internal class ImportClipboardAction(
    private val activity: ComponentActivity,
    private val toast: (String) -> Unit,
    private val scope: CoroutineScope,
    private val tab: MutableState<Tab>,
) : () -> Unit {
    override fun invoke() { nextBoxAppImportClipboard(activity, toast, scope, tab) }
}
