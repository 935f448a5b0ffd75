/*
 * The idle state is read on every call, so the server follows the latest power state. A runner
 * without a server is skipped.
 */
package dev.ralmevo.nextbox.bg

import android.os.PowerManager

/** Pauses the command server in device idle mode and wakes it otherwise. */
internal fun onReceiveWakeServer(pm: PowerManager, runner: BoxRunner) {
    val srv = runner.server
    if (pm.isDeviceIdleMode) srv?.pause() else srv?.wake()
}
