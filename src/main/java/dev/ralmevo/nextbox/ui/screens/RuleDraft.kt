/*
 * Immutable state of a rule being edited, starting empty with target "direct".
 */
package dev.ralmevo.nextbox.ui.screens

data class RuleDraft(
    val tab: Int = 0,
    val text: String = "",
    val apps: Set<String> = emptySet(),
    val target: String = "direct",
)
