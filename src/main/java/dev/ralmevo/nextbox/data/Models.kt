/*
 * Builds one shared JSON instance when the class loads and maps lowercase protocol identifiers to
 * the labels shown to users; nbJson always hands out that single instance.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.ui.T
import kotlinx.serialization.json.Json

/** The one Json the app decodes the core's answers with: unknown keys ignored, nulls left out. */
val nbJson = Json {
    encodeDefaults = true
    explicitNulls = false
    ignoreUnknownKeys = true
}

/**
 * Matching is exact and case-sensitive: "hysteria2" gives "Hysteria2", but "Hysteria2" falls
 * through. Unknown identifiers come back unchanged, so "wireguard" stays "wireguard".
 */
fun protocolName(type: String): String = when (type) {
    "shadowtls" -> "ShadowTLS"
    "shadowsocks" -> "Shadowsocks"
    "anytls" -> "AnyTLS"
    "trojan" -> "Trojan"
    "hysteria2" -> "Hysteria2"
    "http" -> "HTTP"
    "tuic" -> "TUIC"
    // The only label routed through T; every other label is a fixed string.
    "chain" -> T("链式代理")
    "naive" -> "NaiveProxy"
    "socks" -> "SOCKS"
    "vless" -> "VLESS"
    "vmess" -> "VMess"
    else -> type
}
