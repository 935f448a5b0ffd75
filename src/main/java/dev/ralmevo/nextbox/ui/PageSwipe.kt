/*
 * Holds one process-wide flag in a state cell, false at start, that callers set to block page
 * swiping and clear to allow it again.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Whether page swiping is currently blocked. */
object PageSwipe {
    var blocked by mutableStateOf(false)
}
