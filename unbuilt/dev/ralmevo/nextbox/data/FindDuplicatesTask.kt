/*
 * Lists duplicate sets from Nbcore's JSON; any failure, decode errors included, yields an empty
 * list.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbcore.Nbcore
import kotlinx.serialization.builtins.ListSerializer

internal suspend fun findDuplicatesTask(): List<DupSet> = runCatching {
    nbJson.decodeFromString(
        ListSerializer(DupSet.serializer()), Nbcore.findDuplicates(),
    )
}.getOrElse { emptyList() }
