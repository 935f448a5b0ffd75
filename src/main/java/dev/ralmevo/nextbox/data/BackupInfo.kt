/*
 * Serializable record describing a backup: which kinds of content it holds, plus counts and scene
 * names.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts missing keys and BackupInfo() builds an empty
 * instance.
 */
@Serializable
data class BackupInfo(
    val encrypted: Boolean = false,
    val needPassword: Boolean = false,
    val platform: String = "",
    val version: Int = 0,
    val hasNodes: Boolean = false,
    val hasRules: Boolean = false,
    val hasSettings: Boolean = false,
    val hasAppearance: Boolean = false,
    val summary: DataSummary = DataSummary(),
    val rules: Int = 0,
    val desktopRules: Int = 0,
    val scenes: List<String> = emptyList(),
)
