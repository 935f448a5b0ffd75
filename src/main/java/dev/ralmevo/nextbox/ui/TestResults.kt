/*
 * Renders a profile's test results in a box. It shows a small progress indicator while pending and
 * the latency text otherwise. After that comes an animated speed chip, shown when the profile has
 * a stored speed or is current or waiting in the speed run read from Repo's flow. The chip's state
 * string picks its label in the chip content, and the fade from Motion is used when that string
 * changes.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.screens.LatencyText
import dev.ralmevo.nextbox.ui.theme.Nb

/** The latency value (or a spinner while [pending]) and the speed chip of one node row. */
@Composable
fun TestResults(p: Profile, pending: Boolean, modifier: Modifier = Modifier) {
    val c = Nb.c
    val speedRun by Repo.speedRun.collectAsState()
    // A null speed run leaves both flags false, so only a stored speedAt can then show the chip.
    val isTestingSpeed = speedRun != null && speedRun?.current == p.id
    val isWaitingSpeed = speedRun != null && speedRun?.waiting?.contains(p.id) == true
    // Example: speedAt 0 with the profile neither current nor waiting gives false, and the chip is
    // left out.
    val displaySpeed = p.speedAt != 0L || isTestingSpeed || isWaitingSpeed
    // The latency or spinner and the chip are the children of this box.
    Column(modifier, horizontalAlignment = Alignment.End) {
        // Each branch is its own group, so the spinner and the latency text never share one.
        if (pending) {
            CircularProgressIndicator(Modifier.size(16.dp), c.accent, 2.dp)
        } else {
            LatencyText(p.latency, loss = p.latencyError)
        }
        if (displaySpeed) {
            // Priority is live, then wait, then bad when speedError is non-empty, then ok. A
            // profile that is both current and waiting shows live.
            val state = if (isTestingSpeed) "live" else if (isWaitingSpeed) "wait" else if (p.speedError.isNotEmpty()) "bad" else "ok"
            // The state string is the animation target, labelled speed. Incoming chip labels use
            // Motion's fade-in and outgoing ones use its fade-out.
            AnimatedContent(state, transitionSpec = { Motion.fadeIn() togetherWith Motion.fadeOut() }, label = "speed") { s ->
                // label text and color for the current speed state
                val (text, color) = when (s) {
                    "wait" -> T("等待中") to c.muted
                    // Live shows a down arrow and the live reading, using 0 when the speed run is
                    // null.
                    "live" -> "↓ " + fmtSpeed(speedRun?.live ?: 0L) to c.accent
                    "bad" -> T("失败") to c.bad
                    // Reached for ok: the stored speed, in the text color at 0.72 alpha.
                    else -> fmtSpeed(p.speed) to c.text.copy(alpha = 0.72f)
                }
                Text(text, color = color, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            }
        }
    }
}
