/*
 * Keeps one shared observable slot for the whole process, where null means no reveal request is
 * pending.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Holds a pending request to reveal a node and its policy. */
object NodesReveal {
    val request: MutableState<Target?> = mutableStateOf(null)

    data class Target(val node: Long = 0L, val policy: Long = 0L)
}
