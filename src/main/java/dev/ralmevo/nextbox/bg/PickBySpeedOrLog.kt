/*
 * Wraps `SpeedPick.run` so that a failed pick for one group is logged under the `BoxRunner` tag
 * instead of reaching the caller.
 */
package dev.ralmevo.nextbox.bg

import android.util.Log

/** Runs a speed pick for a group, logging any failure. */
internal suspend fun pickBySpeedOrLog(
    policy: Long, tag: String, members: String, current: Long, top: Int, latencyOnly: Boolean,
) {
    try {
        SpeedPick.run(policy, tag, members, current, top, latencyOnly)
    } catch (t: Throwable) {
        Log.w("BoxRunner", "speed pick $tag", t)
    }
}
