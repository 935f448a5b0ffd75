/*
 * Describes one serializable rule; its kind decides whether its values live in items (set) or
 * directly in values.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class Rule(
    val kind: String,
    val values: List<String> = emptyList(),
    val target: String = "proxy",
    val disabled: Boolean = false,
    val app: String = "",
    val name: String = "",
    val items: List<SetItem> = emptyList(),
    val from: Long = 0,
) {
    // A set rule is filled once any of its items has values; any other rule once it has values itself.
    val filled: Boolean
        get() = if (isSet) items.any { it.values.isNotEmpty() }
                else values.isNotEmpty()

    val isSet get() = kind == "set"
    /**
     * Only kinds ads and scene are steps; set and every other kind are not.
     */
    val isStep get() = kind == "ads" || kind == "scene"
}
