/*
 * Holds twelve fixed palette colors. Each one is built once from a constant and kept in a
 * property, so every caller gets the same color for the same name, and nothing here changes after
 * the object loads.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Fixed palette colors.
 */
internal object Tints {
    val blue = Color(0xFF2F6FD6)
    val green = Color(0xFF2FA36B)
    val orange = Color(0xFFE0773A)
    val pink = Color(0xFFE0559A)
    val rose = Color(0xFFD9467A)
    val teal = Color(0xFF1C9AA0)
    val indigo = Color(0xFF5468D4)
    val purple = Color(0xFF8A5CF0)
    val amber = Color(0xFFD39A16)
    val red = Color(0xFFD9534F)
    val sky = Color(0xFF2E9BD8)
    val slate = Color(0xFF5B6B82)
}
