/*
 * Holds an exit test result; every field has a default, so kotlinx.serialization can decode
 * records that lack any of them.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class ExitInfo(
    val ip: String = "",
    val country: String = "",
    val asn: Int = 0,
    val org: String = "",
    val latency: Int = 0,
    val error: String = "",
    val failed: String = "",
    val testError: String = "",
    val log: String = "",
) {
    /**
     * False when failed is "test" or latency is negative, so latency -1 marks the node as not
     * working.
     */
    val nodeWorks: Boolean
        get() = failed != "test" && latency >= 0
}
