/*
 * Loads one profile by id from Nbcore's JSON, or returns null.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbcore.Nbcore

internal fun profile2(id: Long): Profile? {
    // Id zero never reaches Nbcore.
    if (id == 0L) return null
    return try {
        nbJson.decodeFromString<Profile>(Nbcore.profile(id))
    } catch (_: Throwable) {
        null
    }
}
