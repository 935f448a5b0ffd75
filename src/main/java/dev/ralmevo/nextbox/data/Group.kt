/*
 * Serializable group record: a non-empty url marks a subscription, and autoResolver offers the
 * suggested upstream only while the group's own DNS is unset and noSubDns is false.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.ui.T
import kotlinx.serialization.Serializable

@Serializable
data class Group(
    val id: Long,
    val name: String,
    val url: String = "",
    val userAgent: String = "",
    val updatedAt: Long = 0,
    val usage: SubUsage? = null,
    val usageAt: Long = 0,
    val default: Boolean = false,
    // 本组内排序偏好。
    val sortBy: String = "",
    val sortDir: String = "",
    // Clash 系订阅的导入快照，详见 [ClashImport]。
    val clash: ClashImport? = null,
    // 分组采用的内嵌 DNS 配置。
    val dns: GroupDns? = null,
    // 订阅携带的 DNS 建议。
    val suggestedDns: GroupDns? = null,
    // 用户主动拒绝订阅 DNS；true 时 [autoResolver] 恒为空。
    val noSubDns: Boolean = false,
) {
    /**
     * An empty url, which is the default, means a local group rather than a subscription.
     */
    val isSubscription: Boolean get() = url.isNotEmpty()

    /**
     * 由订阅建议 [suggestedDns] 推导的 resolver 上游（resolver 为空时取 remote）；
     * 空串 = 无可用建议或被抑制。
     *
     * 含三个抑制条件：
     *   1. 本组已有有效 dns（[dns] 非 null 且 isSet）；
     *   2. 用户主动选了"不使用订阅自带 DNS"（[noSubDns] = true）；
     *   3. 没有可用 [suggestedDns]。
     */
    val autoResolver: String get() {
        if (dns?.isSet == true || noSubDns) return ""
        // A suggestion whose resolver is empty falls back to its remote, and a null suggestion
        // yields an empty string.
        return suggestedDns?.let { it.resolver.ifEmpty { it.remote } }.orEmpty()
    }

    /** 展示用名：默认组显示"默认分组"（经 T 翻译），其余组照用 name。 */
    val displayName: String get() = if (default) T("默认分组") else name
}
