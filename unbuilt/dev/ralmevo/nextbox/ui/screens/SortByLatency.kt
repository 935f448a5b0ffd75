/*
 * Asks Repo to sort the group using the "latency" key.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo

internal suspend fun sortByLatency() {
    Repo.sortGroup("latency")
}
