package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

/** 数据类型统计（代理组 / 机场订阅 / 节点 / 代理链 / 策略组） */
@Serializable
data class DataSummary(
    val groups: Int = 0,
    val subscriptions: Int = 0,
    val nodes: Int = 0,
    val chains: Int = 0,
    val policies: Int = 0,
)
