/*
 * Serializable counts and lists; missing fields decode as zero or null, so an absent list stays
 * distinct from an empty one.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class ClashPreview(
    val groups: List<String>? = null,
    val rules: Int = 0,
    val ruleTotal: Int = 0,
    val sets: Int = 0,
    val dns: Int = 0,
    val skipped: List<String>? = null,
    val subDns: GroupDns? = null,
)
