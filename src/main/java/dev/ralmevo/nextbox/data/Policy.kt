/*
 * Holds one policy record as an immutable serializable value; every field has a default, so a bare
 * Policy() is always valid.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

/**
 * When decoding with kotlinx serialization, keys missing from the input take these defaults, for
 * example match "country" and mode "auto".
 */
@Serializable
data class Policy(
    val id: Long = 0,
    val name: String = "",
    val match: String = "country",
    val country: String = "",
    val keyword: String = "",
    val members: List<Long> = emptyList(),
    val groupId: Long = 0,
    val mode: String = "auto",
    val selected: Long = 0,
    val from: Long = 0,
    val interval: Int = 0,
    val schedule: String = "",
    val times: List<String> = emptyList(),
    val speedTop: Int = 0
)
