/*
 * Runs a menu action on one group, first making that group current if it is not already, then
 * sending "test" to testGroup and every other action to groupAction.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo

internal suspend fun nodesGroupAction(
    profiles: List<Profile>,
    state: NodesUiState,
    sortAsk: MutableState<Set<Long>?>,
    dialog: MutableState<ProfileDialog?>,
    qr: MutableState<String?>,
    dialogGroup: MutableState<GroupDialog?>,
    g: Group,
    action: String,
) {
    if (g.id != state.currentGroupId) Repo.selectGroup(g.id)
    // Test ids come from Repo.allProfiles() rather than the profiles argument, matched on groupId.
    if (action == "test") testGroup(state, sortAsk, Repo.allProfiles().filter { it.groupId == g.id }.map { it.id }) else groupAction(
        profiles, state, sortAsk, dialog, qr, dialogGroup, g, action
    )
}
