/*
 * Decodes Nbcore.checkExit into ExitInfo; any error becomes a failed Result, and no state refresh
 * follows.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbcore.Nbcore

private suspend fun Repo.checkExitImpl(): Result<ExitInfo> =
    runCatching { nbJson.decodeFromString(ExitInfo.serializer(), Nbcore.checkExit()) }
