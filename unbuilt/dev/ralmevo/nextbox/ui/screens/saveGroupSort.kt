/*
 * Saves the group sort key and direction, and shows an error toast if saving fails.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

suspend fun saveGroupSort(key: String, dir: String, toast: Toaster) {
    Repo.sortGroup(key, dir).onFailure { toast.error(it.message ?: T("保存失败")) }
}
