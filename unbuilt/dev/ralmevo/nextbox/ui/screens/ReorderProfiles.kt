/*
 * Commits a rearrangement: when arranged holds an order that differs from profiles, it saves the
 * new id order in a coroutine and toasts on failure.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.Callback

internal class ReorderProfiles(
    private val scope: CoroutineScope,
    private val arranged: MutableState<List<Profile>?>,
    private val profiles: State<List<Profile>>,
    private val toast: Toaster
) : Callback {
    override fun invoke() {
        val newOrder = arranged.value?.map { it.id }
        if (newOrder != null) {
            val orig = profiles.value.map { it.id }
            // An unchanged order skips the save and clears arranged at once.
            if (newOrder != orig) {
                scope.launch {
                    Repo.reorderProfiles(newOrder).onFailure { toast.error(it.message ?: T("保存失败")) }
                    // Cleared only after the save returns, so arranged stays set until then.
                    arranged.value = null
                }
                return
            }
        }
        // A null or unchanged order just resets arranged.
        arranged.value = null
    }
}
