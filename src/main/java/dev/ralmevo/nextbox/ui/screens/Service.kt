package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.Stable

/** 预设服务：geosite + 域名后缀兜底 + 可选 IP 段。 */
@Stable
data class Service(
    val id: String,
    val label: String,
    val geosite: List<String>,
    val cidrs: List<String> = emptyList(),
    /** 域名后缀兜底。 */
    val suffix: List<String> = emptyList(),
    /** 是否作为预设提供。 */
    val offered: Boolean = true,
)
