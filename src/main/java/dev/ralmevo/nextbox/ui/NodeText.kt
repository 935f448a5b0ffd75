/*
 * Builds a short feature label for a node from its outbound JSON. transportLabel checks the
 * transport type, the shadowtls key, the tls and reality sections and the nextbox_via key. It
 * appends one display name per feature in that fixed order and joins them with a middle dot. The
 * helpers obj and on read nested objects and flags leniently: a missing key or a value of the
 * wrong JSON kind counts as absent or false.
 */
package dev.ralmevo.nextbox.ui

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * Display spellings for known transport types; any other type is shown exactly as it appears
 * in the JSON.
 */
private val transportNames = mapOf(
    "ws" to "WS",
    "grpc" to "gRPC",
    "http" to "HTTP",
    "httpupgrade" to "HTTPUpgrade",
    "quic" to "QUIC",
)

/** Protocols that bring their own encryption, so no extra TLS label is shown. */
private val ownTls = setOf("hysteria", "hysteria2", "tuic", "anytls", "naive", "shadowtls")

private fun obj(o: JsonObject, key: String): JsonObject? = o[key] as? JsonObject

// A missing key, a non-primitive value or a primitive that does not read as true all give false.
private fun on(o: JsonObject, key: String): Boolean = (o[key] as? JsonPrimitive)?.booleanOrNull == true

/**
 * The node's distinguishing labels joined by " · ": transport, ShadowTLS, Reality,
 * TLS (unless the protocol encrypts itself) and relay.
 */
fun transportLabel(type: String, outbound: JsonObject): String {
    val parts = ArrayList<String>()
    val name = (obj(outbound, "transport")?.get("type") as? JsonPrimitive)?.content
    if (name != null) {
        // Example: type "grpc" adds "gRPC", while an unlisted type is added unchanged.
        parts.add(transportNames[name] ?: name)
    }
    // The key only has to be present; its value is not inspected.
    if (outbound.containsKey("shadowtls")) parts.add("ShadowTLS")
    val tls = obj(outbound, "tls")
    // Reality takes precedence over plain TLS, so at most one of the two is added; for a tuic
    // node with tls enabled and no reality, neither is added.
    if (tls != null && on(tls, "enabled")) {
        val reality = obj(tls, "reality")
        if (reality != null && on(reality, "enabled")) {
            parts.add("Reality")
        } else if (type !in ownTls) {
            parts.add("TLS")
        }
    }
    // Passed through T so the relay label follows the current UI language.
    if (outbound.containsKey("nextbox_via")) parts.add(T("中转"))
    // Example: a vless outbound with ws transport and tls enabled gives "WS · TLS".
    return parts.joinToString(" · ")
}
