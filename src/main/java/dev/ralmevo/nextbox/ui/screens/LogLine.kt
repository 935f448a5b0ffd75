/*
 * Holds one log entry, and plain() joins time, tag and text.
 */
package dev.ralmevo.nextbox.ui.screens

internal data class LogLine(val id: Long, val level: Int, val time: String, val tag: String, val text: String) {
    fun plain() = "$time $tag $text"
}
