/*
 * Sends DNS overrides to Nbcore as JSON and decodes the hit counts returned.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbcore.Nbcore
import kotlinx.serialization.builtins.ListSerializer

/**
 * An encode, call or decode failure returns an empty list, indistinguishable from no hits.
 */
internal suspend fun overrideHitsTask(overrides: List<DnsOverride>): List<OverrideHits> = runCatching {
    val raw = Nbcore.dnsOverrideHits(
        nbJson.encodeToString(ListSerializer(DnsOverride.serializer()), overrides),
    )
    nbJson.decodeFromString(ListSerializer(OverrideHits.serializer()), raw)
}.getOrElse { emptyList() }
