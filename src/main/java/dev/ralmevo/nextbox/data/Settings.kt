package dev.ralmevo.nextbox.data

import kotlinx.serialization.Serializable

/**
 * 持久化用户设置。
 *
 * routeMode：路由模式，默认 rule(按规则)。
 * blockAds：屏蔽广告，adBlockSource 为其使用的规则源。
 * bypassCn：跳过国内，由 [scenes] 推出。
 */
@Serializable
data class Settings(
    val theme: String = "auto",
    // 主强调色：hex，前缀 '#'。默认粉色 #F472B6。
    val accentColor: String = "#F472B6",
    // 精细配色风格，默认空字符串。
    val themeStyle: String = "",
    // 渐变第二色：hex，前缀 '#'。默认蓝色 #60A5FA。
    val accentColor2: String = "#60A5FA",
    // 最近用过的自定义颜色（hex）。
    val recentColors: List<String> = emptyList(),
    val language: String = "zh-CN",
    val mixedPort: Int = 2080,
    val allowLan: Boolean = false,
    val tunEnabled: Boolean = true,
    val routeMode: String = "rule",
    val blockAds: Boolean = false,
    // 屏蔽广告使用的远程规则源，默认空。
    val adBlockSource: String = "",
    val rules: List<Rule> = emptyList(),
    // 规则预览：false = 折叠隐藏直连规则，true = 全部显示。
    val routeHideOff: Boolean = false,
    // 域名解析方式，默认 "smart"。
    val bypassResolve: String = "smart",
    // 绕过场景（如国内 id = "cn"）。
    val scenes: List<Scene> = emptyList(),
    // 最终去向：规则未命中时的兜底，默认空。
    val finalTarget: String = "",
    // 自定义 DNS，默认空。
    val remoteDns: String = "",
    val directDns: String = "",
    val enableIpv6: Boolean = false,
    // 节点测速参数。
    val testUrl: String = "https://www.gstatic.com/generate_204",
    val testTimeout: Int = 5000,
    val testConcurrency: Int = 16,
    // 测速模式，默认 "url"。
    val testMode: String = "url",
    // 测完延迟后的排序方式，默认空。
    val sortAfterTest: String = "",
    // 带宽测速参数，默认空/0。
    val speedTestUrl: String = "",
    val speedTestSeconds: Int = 0,
    val speedTestMb: Int = 0,
    // DNS 分流：按域名指定 DNS。
    val dnsOverrides: List<DnsOverride> = emptyList(),
) {
    // 跳过国内：scenes 中第一个 id 为 cn 的场景是否启用。
    val bypassCn: Boolean get() = scenes.firstOrNull { it.id == "cn" }?.enabled == true
}
