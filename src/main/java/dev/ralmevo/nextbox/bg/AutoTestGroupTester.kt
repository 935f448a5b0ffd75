/*
 * Implements the `GroupTester` callbacks synchronously. `testGroup` creates a fresh command client
 * for each call, requests a URL test for the tag, logs any failure and then disconnects.
 * `pickBySpeed` bridges into the suspending speed pick by blocking the calling thread.
 */
package dev.ralmevo.nextbox.bg

import android.util.Log
import dev.ralmevo.nextbox.libbox.CommandClientOptions
import dev.ralmevo.nextbox.libbox.Libbox
import dev.ralmevo.nextbox.nbcore.GroupTester
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.EmptyCoroutineContext

/**
 * [GroupTester] that runs group URL tests through a quiet command client and
 * speed picks through [SpeedPick], blocking the calling thread.
 */
class AutoTestGroupTester : GroupTester {
    override fun testGroup(tag: String) {
        // A new client with a quiet handler and default options is created per test, so no client
        // state is shared between calls.
        val c = Libbox.newCommandClient(BoxRunner.QuietHandler(), CommandClientOptions())
        try {
            c.urlTest(tag)
        } catch (t: Throwable) {
            Log.w("BoxRunner", "group test $tag", t)
        } finally {
            // The `finally` block disconnects after both success and failure. A disconnect error
            // is ignored so that it cannot replace the test's outcome.
            try {
                c.disconnect()
            } catch (_: Throwable) {
            }
        }
    }

    override fun pickBySpeed(policy: Long, tag: String, members: String, current: Long, top: Int, latencyOnly: Boolean) {
        // Blocks until the pick completes. Failures are already logged inside `pickBySpeedOrLog`,
        // so nothing propagates to the caller.
        runBlocking(EmptyCoroutineContext) { pickBySpeedOrLog(policy, tag, members, current, top, latencyOnly) }
    }
}
