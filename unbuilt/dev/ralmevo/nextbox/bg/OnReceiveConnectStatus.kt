/*
 * Forwards a connect-status event to the runner and suspends until `connectStatus` finishes.
 */
package dev.ralmevo.nextbox.bg

/** Runs the runner's connect status when the receiver fires. */
internal suspend fun onReceiveConnectStatus(runner: BoxRunner) {
    runner.connectStatus()
}
