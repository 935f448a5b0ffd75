/*
 * Builds a no-argument callback that hands the editor's scope, state holders, toast and close
 * handlers to nodeEditorSave.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.CoroutineScope

/**
 * Nothing is saved when this runs; each call of the returned lambda invokes nodeEditorSave,
 * passing the holders themselves rather than their values.
 */
private fun nodeEditorSaveAction(
    scope: CoroutineScope, mode: MutableIntState, json: MutableState<TextFieldValue>,
    error: MutableState<String?>, ob: MutableState<TextFieldValue>, original: MutableState<String?>,
    state: State<NodeSub?>, name: MutableState<TextFieldValue>, toast: (String) -> Unit,
    onClose: () -> Unit): () -> Unit = {
    nodeEditorSave(scope, mode, json, error, ob, original, state, name, toast, onClose)
}
