/*
 * Bundles the state holders, toaster and close callback that a save needs into one function
 * object, so callers can pass it on as a plain no-argument handler.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import dev.ralmevo.nextbox.ui.Toaster
import kotlinx.coroutines.CoroutineScope

internal class SaveNodeAction(
    private val scope: CoroutineScope,
    private val mode: MutableIntState,
    private val json: MutableState<String?>,
    private val error: MutableState<String?>,
    private val ob: MutableState<JsonObject?>,
    private val original: MutableState<Identity?>,
    private val state: State<AnimatedState>,
    private val name: MutableState<String?>,
    private val toast: Toaster,
    private val onClose: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Hands every held value, unchanged, to save on each call; the class keeps no state of its
        // own.
        save(scope, mode, json, error, ob, original, state, name, toast, onClose)
    }
}
