/*
 * Sends the ClashImport options as JSON to Nbcore for a group through call, which refreshes state
 * afterwards.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.nbcore.Nbcore

private suspend fun Repo.applyClashImpl(groupId: Long, opt: ClashImport): Result<String> =
    call { Nbcore.applyClash(groupId, nbJson.encodeToString(ClashImport.serializer(), opt), Box.subscriptionProxy()) }
