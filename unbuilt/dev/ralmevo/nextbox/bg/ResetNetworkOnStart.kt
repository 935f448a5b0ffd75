/*
 * Swallowing the exception lets start-up continue even if the reset fails, and a missing server is
 * skipped.
 */
package dev.ralmevo.nextbox.bg

/** Resets the command server's network, ignoring any failure. */
internal fun resetNetworkOnStart(runner: BoxRunner) {
    try {
        runner.server?.resetNetwork()
    } catch (_: Throwable) {
    }
}
