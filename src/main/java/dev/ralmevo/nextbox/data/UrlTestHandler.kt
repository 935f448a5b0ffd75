/*
 * Implements nbtest's LatencyHandler, ignoring the start count and passing each result to
 * testLatencyOnResult with onEach.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbtest.LatencyHandler

/** 测延迟回调：每个结果交给 onEach。 */
class UrlTestHandler(private val onEach: (Long, Int) -> Unit) : LatencyHandler {
    override fun onStart(count: Long) = Unit
    override fun onResult(id: Long, latency: Int, err: String) = testLatencyOnResult(onEach, id, latency, err)
}
