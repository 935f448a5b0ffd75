/*
 * Spins a Compose angle state at a speed chosen by connection status, and only stops when its
 * coroutine is cancelled.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import dev.ralmevo.nextbox.bg.Status

// Advances the angle by `speed` per second of frame time while the status is not Stopped.
internal suspend fun connectButtonAnimation(status: Status, angle: MutableState<Float>) {
    val speed = when (status) {
        Status.Starting, Status.Stopping -> 2.4f
        Status.Started -> 0.3f
        Status.Stopped -> 0f
    }
    if (speed == 0f) return
    var last = withFrameNanos { it }
    while (true) {
        val now = withFrameNanos { it }
        // Nanosecond gap turned into seconds; e.g. a 16,666,667 ns frame at 2.4 adds about 0.04.
        angle.value += (now - last) / 1e9f * speed
        last = now
    }
}
