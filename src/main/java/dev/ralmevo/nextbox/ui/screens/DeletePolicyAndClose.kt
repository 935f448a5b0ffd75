/*
 * Deletes the policy with the given id and calls onClose only when the deletion succeeds.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo

suspend fun deletePolicyAndClose(id: Long, onClose: () -> Unit) {
    Repo.deletePolicy(id).onSuccess { onClose() }
}
