/*
 * Adapts Nbcore's LatencyHandler callbacks, passing each result through testLatencyOnResult with
 * the caller's onEach.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbcore.LatencyHandler

class TcpPingHandler(private val onEach: (Long, Int) -> Unit) : LatencyHandler {
    /**
     * The total count is ignored.
     */
    override fun onStart(count: Long) = Unit
    override fun onResult(id: Long, latency: Int, err: String) = testLatencyOnResult(onEach, id, latency, err)
}
