/*
 * Click handler for a group that leaves multi-select mode, then switches the selected group in the
 * background.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SelectGroupAction(
    private val scope: CoroutineScope,
    private val picked: MutableState<Set<Long>?>,
    private val group: Group,
) : () -> Unit {
    override fun invoke() {
        // Null means no multi-selection, so this drops any picked profiles before the repository
        // call is launched.
        picked.value = null
        scope.launch { Repo.selectGroup(group.id) }
    }
}
