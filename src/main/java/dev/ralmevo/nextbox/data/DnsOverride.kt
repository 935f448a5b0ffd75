/*
 * Serializable DNS override rule; every field has a default, so absent keys decode as empty, false
 * or zero.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class DnsOverride(
    val domains: List<String> = emptyList(),
    val server: String = "",
    val viaProxy: Boolean = false,
    val ips: List<String> = emptyList(),
    val disabled: Boolean = false,
    val from: Long = 0,
)
