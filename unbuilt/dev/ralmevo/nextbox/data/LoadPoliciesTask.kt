/*
 * Loads policies from Nbcore into Repo's policies state; if decoding fails, the previous value
 * stays.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbcore.Nbcore
import kotlinx.serialization.builtins.ListSerializer

internal suspend fun loadPoliciesTask(): Result<Unit> = runCatching {
    Repo._policies.value = nbJson.decodeFromString(
        ListSerializer(PolicyView.serializer()), Nbcore.policies(),
    )
}
