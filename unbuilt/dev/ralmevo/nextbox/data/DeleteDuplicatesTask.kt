/*
 * Deletes duplicates via Nbcore, run through Repo.call, returning Nbcore's count as a Result.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbcore.Nbcore

private fun deleteDuplicatesCount(): Long = Nbcore.deleteDuplicates()

internal suspend fun deleteDuplicatesTask(): Result<Long> =
    Repo.call(::deleteDuplicatesCount)
