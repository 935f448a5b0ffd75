/*
 * Holds a policy in serializable form, with a default for every field so that keys missing from
 * the input decode to those defaults, and converts it into a Policy.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class PolicyView(
    val id: Long = 0,
    val name: String = "",
    val match: String = "country",
    val country: String = "",
    val keyword: String = "",
    val members: List<Long> = emptyList(),
    val groupId: Long = 0,
    val mode: String = "auto",
    val selected: Long = 0,
    val from: Long = 0,
    val interval: Int = 0,
    val schedule: String = "",
    val times: List<String> = emptyList(),
    val speedTop: Int = 0,
    val nodes: List<PolicyNode> = emptyList(),
    val rules: Int = 0
) {
    /**
     * Arguments are positional, so their order must match Policy's parameters; nodes and rules are
     * not passed.
     */
    fun toPolicy() = Policy(id, name, match, country, keyword, members, groupId,
        mode, selected, from, interval, schedule, times, speedTop)
}
