/*
 * Builds a short feature label for a node from its outbound JSON. transportLabel checks the
 * transport type, the shadowtls key, the tls and reality sections and the nextbox_via key. It
 * appends one display name per feature in that fixed order and joins them with a middle dot. The
 * helpers obj and on read nested objects and flags leniently: a missing key or a value of the
 * wrong JSON kind counts as absent or false.
 */
package dev.ralmevo.nextbox.ui;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import unnamed.ArrayUtils;
import unnamed.CollectionUtils;
import unnamed.JsonElem;
import unnamed.JsonObj;
import unnamed.JsonPrim;
import unnamed.JsonValues;
import unnamed.KeyValue;
import unnamed.MapFactory;
import unnamed.ObjectsUtil;

public final class NodeTextKt {
    /**
     * Display spellings for known transport types; any other type is shown exactly as it appears
     * in the JSON.
     */
    private static final Map<String, String> transportNames = MapFactory.mapOf(new KeyValue("ws", "WS"),
            new KeyValue("grpc", "gRPC"), new KeyValue("http", "HTTP"), new KeyValue("httpupgrade", "HTTPUpgrade"),
            new KeyValue("quic", "QUIC"));
    /** Protocols that bring their own encryption, so no extra TLS label is shown. */
    private static final Set<String> ownTls = ArrayUtils.toSet(new String[]{"hysteria", "hysteria2", "tuic", "anytls",
            "naive", "shadowtls"});

    private static final JsonObj obj(JsonObj object, String key) {
        Object value = object.get(key);
        if (value instanceof JsonObj) {
            return (JsonObj) value;
        }
        return null;
    }

    private static final boolean on(JsonObj object, String key) {
        Object value = object.get(key);
        JsonPrim primitive;
        if (value instanceof JsonPrim) {
            primitive = (JsonPrim) value;
        } else {
            primitive = null;
        }
        if (primitive != null) {
            // A missing key, a non-primitive value or a primitive that does not read as true all
            // give false.
            return ObjectsUtil.areEqual(JsonValues.booleanOrNull(primitive), Boolean.TRUE);
        }
        return false;
    }

    /**
     * The node's distinguishing labels joined by " · ": transport, ShadowTLS, Reality,
     * TLS (unless the protocol encrypts itself) and relay.
     */
    public static final String transportLabel(String type, JsonObj outbound) {
        ArrayList<String> parts = new ArrayList<>();
        JsonObj transport = obj(outbound, "transport");
        JsonPrim typePrimitive = null;
        JsonElem typeElement;
        if (transport != null) {
            typeElement = (JsonElem) transport.get("type");
        } else {
            typeElement = null;
        }
        if (typeElement instanceof JsonPrim) {
            typePrimitive = (JsonPrim) typeElement;
        }
        if (typePrimitive != null) {
            String name = typePrimitive.getContent();
            if (name != null) {
                String display = transportNames.get(name);
                // Example: type "grpc" adds "gRPC", while an unlisted type is added unchanged.
                parts.add(display != null ? display : name);
            }
        }
        // The key only has to be present; its value is not inspected.
        if (outbound.containsKey("shadowtls")) {
            parts.add("ShadowTLS");
        }
        JsonObj tls = obj(outbound, "tls");
        // Reality takes precedence over plain TLS, so at most one of the two is added; for a tuic
        // node with tls enabled and no reality, neither is added.
        if (tls != null && on(tls, "enabled")) {
            JsonObj reality = obj(tls, "reality");
            if (reality != null && on(reality, "enabled")) {
                parts.add("Reality");
            } else if (!ownTls.contains(type)) {
                parts.add("TLS");
            }
        }
        if (outbound.containsKey("nextbox_via")) {
            // Passed through I18nKt.T so the relay label follows the current UI language.
            parts.add(I18nKt.T("\u4e2d\u8f6c"));
        }
        // Example: a vless outbound with ws transport and tls enabled gives "WS · TLS".
        return CollectionUtils.joinToString(parts, " \u00b7 ", null, null, null, 62);
    }
}
