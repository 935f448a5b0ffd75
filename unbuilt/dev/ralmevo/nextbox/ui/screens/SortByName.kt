/*
 * Asks Repo to sort the group using the "name" key.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo

internal suspend fun sortByName() {
    Repo.sortGroup("name")
}
