/*
 * A serializable record of one profile: its outbound settings as raw JSON, test results for
 * latency and speed with error text and times, optional chain lists, and unlock results.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every property has a default, so JSON missing any key still decodes, and unlock stays null
 * rather than empty when absent.
 */
@Serializable
data class Profile(
    val id: Long = 0,
    val groupId: Long = 0,
    val name: String = "",
    val type: String = "",
    val outbound: JsonObject = JsonObject(emptyMap()),
    val latency: Int = 0,
    val latencyError: String = "",
    val testedAt: Long = 0,
    val upload: Long = 0,
    val download: Long = 0,
    val latencyKind: String = "",
    val speed: Long = 0,
    val speedError: String = "",
    val speedAt: Long = 0,
    val chain: List<Long> = emptyList(),
    val members: List<ChainHop> = emptyList(),
    val region: String = "",
    val info: Boolean = false,
    val unlock: List<UnlockResult>? = null,
    val unlockAt: Long = 0,
) {
    /**
     * Only the type string decides this; the chain and members lists are not checked.
     */
    val isChain: Boolean get() = type == "chain"
}
