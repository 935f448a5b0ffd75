package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.StateHolder

internal class ToggleProfileSelection(
    private val sel: Set<Long>?,
    private val p: Profile,
    private val scope: CoroutineScope,
    private val picked: StateHolder,
) : () -> Unit {
    override fun invoke() {
        // In multi-select mode toggle the profile, otherwise make it the active one
        sel?.let { s ->
            val nowSel = s.contains(p.id)
            // A non-null sel means multi-select mode; e.g. {1, 2} with id 2 becomes {1}.
            setPicked(picked, if (nowSel) s - p.id else s + p.id)
            return
        }
        // Reached only when sel is null.
        scope.launch { Repo.select(p.id) }
    }
}
