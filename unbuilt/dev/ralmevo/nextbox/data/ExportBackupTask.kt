/*
 * Exports a backup by passing Nbcore the serialized part selection plus preference JSON for
 * appearance and settings; failures land in the Result.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbcore.Nbcore

internal suspend fun exportBackupTask(parts: BackupParts): Result<String> =
    runCatching {
        Nbcore.exportBackup(
            nbJson.encodeToString(BackupParts.serializer(), parts),
            Prefs.exportJson(parts.appearance, parts.settings),
        )
    }
