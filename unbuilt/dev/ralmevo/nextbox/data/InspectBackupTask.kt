/*
 * Has Nbcore inspect backup content with a password and decodes the reply into BackupInfo;
 * failures go in the Result.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbcore.Nbcore

internal suspend fun inspectBackupTask(content: String, password: String): Result<BackupInfo> =
    runCatching {
        nbJson.decodeFromString(BackupInfo.serializer(), Nbcore.inspectBackup(content, password))
    }
