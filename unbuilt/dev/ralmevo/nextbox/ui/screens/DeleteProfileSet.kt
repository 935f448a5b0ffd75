package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo

internal suspend fun deleteProfileSet(ids: Set<Long>) {
    // All ids go through one repository call rather than one call per profile.
    Repo.deleteProfiles(ids)
}
