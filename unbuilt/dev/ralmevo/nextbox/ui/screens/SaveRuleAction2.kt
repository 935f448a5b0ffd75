/*
 * Wraps save as a zero-argument function object that holds the rule drafts, the edited field
 * states, the screen state and the close callback.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import dev.ralmevo.nextbox.data.Rule
import dev.ralmevo.nextbox.ui.Toaster
import kotlinx.coroutines.CoroutineScope

internal class SaveRuleAction2(
    private val drafts: SnapshotStateMap<Int, Rule>,
    private val original: Rule,
    private val toast: Toaster,
    private val index: Int,
    private val scope: CoroutineScope,
    private val values: SnapshotStateMap<String, Any?>,
    private val nameDelegate: MutableState<String?>,
    private val targetDelegate: MutableState<String?>,
    private val enabledDelegate: MutableState<Boolean>,
    private val stateDelegate: State<ScreenState>,
    private val onClose: () -> Unit,
) : () -> Unit {
    /**
     * Each call forwards the live MutableState and State holders, not snapshots of them, so edits
     * made after construction still reach save.
     */
    override fun invoke() {
        save(
            drafts = drafts,
            original = original,
            toast = toast,
            index = index,
            scope = scope,
            values = values,
            name = nameDelegate,
            target = targetDelegate,
            enabled = enabledDelegate,
            state = stateDelegate,
            onClose = onClose,
        )
    }
}
