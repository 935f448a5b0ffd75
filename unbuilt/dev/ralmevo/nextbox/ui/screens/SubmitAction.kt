/*
 * Binds the submit extension on a pending list of n12 to the toaster, tab, screen state, target,
 * policies and confirm holders, producing one no-argument callback.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import dev.ralmevo.nextbox.ui.Toaster
import kotlinx.coroutines.CoroutineScope
import unnamed.n12

/**
 * The pending list is held by reference, so submit sees any changes made to it before invocation.
 */
internal class SubmitAction(
    private val pending: List<n12>,
    private val toast: Toaster,
    private val tabDelegate: MutableIntState,
    private val stateDelegate: State<ScreenState?>,
    private val targetDelegate: MutableState<String?>,
    private val onDismiss: () -> Unit,
    private val scope: CoroutineScope,
    private val policiesDelegate: State<List<ManagedPolicy>>,
    private val confirmDelegate: MutableState<ConfirmScope?>,
) : () -> Unit {
    /**
     * Calls submit with the state holders themselves, which lets it read the tab, target and
     * confirm values and possibly change them. The scope and onDismiss are also passed through,
     * for any work or dismissal that submit starts.
     */
    override fun invoke() {
        pending.submit(
            toast = toast,
            tab = tabDelegate,
            state = stateDelegate,
            target = targetDelegate,
            onDismiss = onDismiss,
            scope = scope,
            policies = policiesDelegate,
            confirm = confirmDelegate,
        )
    }
}
