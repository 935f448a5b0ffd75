/*
 * Sends all ids as one comma-separated string to Nbcore.tcpPing, with results delivered through
 * TestLatencyHandler1.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.nbcore.Nbcore

/** 对给定出站做 TCP 测延迟，结果逐个交给 [onEach]；出错时忽略。 */
internal fun testLatencyJobs1(tcpIds: List<Long>, onEach: (Long, Int) -> Unit) {
    if (tcpIds.isNotEmpty()) runCatching {
        Nbcore.tcpPing(tcpIds.joinToString(","), TestLatencyHandler1(onEach))
    }}
