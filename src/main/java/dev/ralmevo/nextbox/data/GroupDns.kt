/*
 * A DNS config counts as set when either field is non-empty, and Group relies on this to suppress
 * suggested DNS.
 */
package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

/**
 * 组级内嵌 DNS 配置，只含 remote 与 resolver 两项。
 */
@Serializable
data class GroupDns(val remote: String = "", val resolver: String = "") {
    val isSet get() = remote.isNotEmpty() || resolver.isNotEmpty()
}
