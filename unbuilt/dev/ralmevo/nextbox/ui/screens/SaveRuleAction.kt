/*
 * Packages a call to save with its arguments fixed at construction, so it can be handed over
 * wherever a no-argument callback is expected. Each invocation passes the state holders themselves
 * rather than their current values, so save sees whatever they hold at click time.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import dev.ralmevo.nextbox.data.Rule
import dev.ralmevo.nextbox.ui.Toaster
import kotlinx.coroutines.CoroutineScope

internal class SaveRuleAction(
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
     * Every run forwards the same captured objects; nothing is cached between calls, so repeated
     * invocations each perform a full save.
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
