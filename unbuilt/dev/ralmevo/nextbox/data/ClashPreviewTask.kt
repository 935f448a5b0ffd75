/*
 * Fetches a Clash preview for an id, optionally refreshed; an empty reply gives null, and failures
 * are caught in the Result.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.nbcore.Nbcore

internal suspend fun clashPreviewTask(id: Long, refresh: Boolean): Result<ClashInfo?> =
    runCatching {
        val raw = Nbcore.clashPreview(id, refresh, Box.subscriptionProxy())
        if (raw.isEmpty()) null else nbJson.decodeFromString(ClashInfo.serializer(), raw)
    }
