package dev.ralmevo.nextbox.ui.screens

/** 一条活动连接。 */
internal data class Conn(
    val id: String,
    val pkg: String,
    val network: String,
    val destination: String,
    val rule: String,
    val outbound: String,
    val step: String = "",
    val up: Long,
    val down: Long,
    val createdAt: Long,
)
