package dev.ralmevo.nextbox.ui.theme

import androidx.compose.ui.graphics.Color

/** The colour palette of the app's theme. */
data class NbColors(
    val dark: Boolean,
    val bg: Color,
    val card: Color,
    val cardBorder: Color,
    val line: Color,
    val text: Color,
    val muted: Color,
    val accent: Color,
    val accentSoft: Color,
    val accentInk: Color,
    val accentStrong: Color,
    val accent2: Color,
    val duo: Boolean,
    val good: Color,
    val mid: Color,
    val slow: Color,
    val bad: Color,
)
