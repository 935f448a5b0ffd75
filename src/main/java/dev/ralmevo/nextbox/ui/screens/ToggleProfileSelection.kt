/*
 * Click handler for a profile row. When a selection set was supplied, it adds or removes this
 * profile's id and writes the new set to picked. Otherwise it launches Repo.select to make the
 * profile active.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ToggleProfileSelection(
    private val sel: Set<Long>?,
    private val p: Profile,
    private val scope: CoroutineScope,
    private val picked: MutableState<Set<Long>?>,
) : () -> Unit {
    override fun invoke() {
        // In multi-select mode toggle the profile, otherwise make it the active one
        sel?.let { s ->
            val nowSel = s.contains(p.id)
            // A new set is built each time: with {1,2}, id 2 gives {1} and id 3 gives {1,2,3}.
            picked.value = if (nowSel) s - p.id else s + p.id
            // Leaves invoke, so Repo.select is not called in multi-select mode.
            return
        }
        scope.launch { Repo.select(p.id) }
    }
}
