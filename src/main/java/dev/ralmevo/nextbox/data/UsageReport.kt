/*
 * Serializable usage report holding today and period traffic plus per-day and per-node lists, each
 * defaulted when absent.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

@Serializable
data class UsageReport(
    val today: Traffic = Traffic(),
    val period: Traffic = Traffic(),
    val periodFrom: String = "",
    val days: List<DayUsage> = emptyList(),
    val nodes: List<NodeUsage> = emptyList(),
)
