/*
 * Holds a theme choice with two accents, a style and a recent list.
 */
package dev.ralmevo.nextbox.ui.screens

data class ThemePick(
    val theme: String,
    val accent: String,
    val style: String,
    val accent2: String,
    val recent: List<String>,
) {
    /**
     * True only for the exact style string "duo".
     */
    val duo: Boolean get() = style == "duo"
}
