/*
 * Decodes Nbcore.profiles(0) as a Profile list and returns an empty list if anything throws.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbcore.Nbcore
import kotlinx.serialization.builtins.ListSerializer

private suspend fun Repo.allProfilesImpl(): List<Profile> = try {
    nbJson.decodeFromString(ListSerializer(Profile.serializer()), Nbcore.profiles(0))
} catch (_: Throwable) { emptyList() }
