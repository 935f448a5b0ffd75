/*
 * Renders one node as a tappable card row in a Compose list. NodeRow picks background and border
 * colours from its highlighted, current and selected flags and animates every change, then lays
 * out a tick, the flagged name with an optional badge, a line with protocol tag, transport and
 * server or chain hops, and test results. The private helpers turn profile fields into short
 * strings, and an empty string means that piece is left out.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.ui.FlagText
import dev.ralmevo.nextbox.ui.SelectTick
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.TestResults
import dev.ralmevo.nextbox.ui.label
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import dev.ralmevo.nextbox.ui.transportLabel
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Matching ignores case, and any type not listed, even an empty one, falls back to "SS", so
 * "Hysteria2" shows HY2 while "http" shows SS.
 */
private fun protocolTag(p: String) = when (p.lowercase()) {
    "vless" -> "VLESS"; "trojan" -> "TROJAN"
    "hysteria2" -> "HY2"; "tuic" -> "TUIC"
    "anytls" -> "ANYTLS"; "ssh" -> "SSH"
    "vmess" -> "VMESS"
    else -> "SS"
}

/** "server:port" of the outbound, or just the server when no port is set; empty when there is none. */
private fun serverOf(p: Profile): String {
    val b = p.outbound ?: return ""
    // A present "server" must be a JSON primitive, since jsonPrimitive throws otherwise; a JSON
    // null gives a null content and so an empty result.
    val s = b["server"]?.jsonPrimitive?.contentOrNull ?: return ""
    val port = b["server_port"]?.jsonPrimitive?.contentOrNull
    // A numeric port's content is its text, so server "example.com" with server_port 443 yields
    // "example.com:443".
    return if (port != null) "$s:$port" else s
}

/** One node row: selection tick, flag name with optional badge, protocol/transport/server line, and test results. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun NodeRow(
    p: Profile, isBold: Boolean, showTests: Boolean,
    selected: Boolean?, flagLabel: String = "",
    badge: String? = null, highlighted: Boolean,
    onClick: () -> Unit, onTick: (() -> Unit)?,
    isCurrent: Boolean = false,
) {
    val c = Nb.c
    // A null selected means the row is not in tick mode, and then isBold alone decides the
    // selected look.
    val sel = selected ?: isBold
    // the current row fades faster than the others
    val anim = tween<Color>(if (isCurrent) 250 else 700)
    // Order matters here: highlighted is checked first, so a row that is both highlighted and
    // current keeps the plain card background, while the border below still turns full accent
    // because isCurrent is checked first there.
    val rowBg by animateColorAsState(
        when {
            highlighted -> c.card
            isCurrent -> c.accentSoft.copy(alpha = 0.95f)
            // The dark theme uses a slightly stronger tint, 0.6 instead of 0.55.
            sel -> c.accentSoft.copy(alpha = if (c.dark) 0.6f else 0.55f)
            else -> c.card
        },
        anim, label = "rowbg",
    )
    val rowBorder by animateColorAsState(
        if (isCurrent) c.accent
        else if (highlighted || sel) c.accent.copy(alpha = 0.6f) else c.cardBorder,
        anim, label = "rowb",
    )
    // The dimming layer comes last in the chain, so only the row's contents fade while the
    // background and border drawn before it stay fully opaque. With a null onTick, long-press runs
    // an empty lambda with haptics off, so it does nothing felt.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 58.dp)
            .clip(RoundedCornerShape(16.dp)).background(rowBg)
            .border(if (highlighted || sel || isCurrent) 1.5.dp else 1.dp, rowBorder, RoundedCornerShape(16.dp))
            .combinedClickable(
                onLongClick = onTick ?: { }, hapticFeedbackEnabled = onTick != null, onClick = onClick,
            )
            .padding(horizontal = 14.dp, vertical = 9.dp)
            // info nodes render dimmed
            .graphicsLayer { alpha = if (p.info) 0.5f else 1f },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tick shows only when selected is non-null and is checked only when it is true.
        SelectTick(selected != null, selected == true)
        // Weight 1 gives the text column all leftover width, keeping the test results pinned to
        // the right edge.
        Column(Modifier.weight(1f)) {
            // row 1: flag + name
            FlagText(
                p.label, color = c.text, fontSize = 15.sp,
                fontWeight = if (isBold) FontWeight.Bold else FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                flagLabel = flagLabel,
            )
            if (badge != null) {
                Text(
                    badge, color = c.accentInk, maxLines = 1,
                    style = NbType.small.copy(fontSize = 11.sp),
                )
            }
            // row 2: protocol tag, transport and server
            Row(Modifier.padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                // Info rows swap the protocol tag for a translated label from T.
                val tag = if (p.info) T("信息") else protocolTag(p.type)
                Text(
                    tag,
                    Modifier.clip(RoundedCornerShape(5.dp)).background(c.line)
                        .padding(horizontal = 5.dp, vertical = 2.dp),
                    color = c.muted, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                    lineHeight = 12.sp, maxLines = 1,
                    style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
                )
                // Chains and info rows never show a transport, and an empty label from
                // transportLabel is skipped as well.
                val transport = if (p.isChain || p.info) "" else transportLabel(p.type, p.outbound)
                if (transport.isNotEmpty()) {
                    Text(
                        transport, Modifier.padding(start = 6.dp), color = c.accentInk, fontSize = 11.sp,
                        maxLines = 1,
                    )
                }
                // server "ip:port" (monospace) or the chain's hops
                val server = if (p.isChain) p.members.joinToString(" → ") { it.name.ifEmpty { T("已删除") } } else serverOf(p)
                if (server.isNotEmpty()) {
                    // A chain member with an empty name shows a translated placeholder. Chains cut
                    // at the end, while a server is cut in the middle so both the host start and
                    // the port stay visible.
                    Text(
                        server, Modifier.padding(start = 6.dp), color = c.muted,
                        overflow = if (p.isChain) TextOverflow.Ellipsis else TextOverflow.MiddleEllipsis,
                        maxLines = 1,
                        style = NbType.small.copy(
                            fontSize = 12.sp,
                            fontFamily = if (p.isChain) FontFamily.Default else FontFamily.Monospace,
                        ),
                    )
                }
            }
        }
        // Info rows have no results column, so their text column reaches the row's end.
        if (!p.info) {
            // The 52 dp minimum keeps the results column at a steady width so names line up from
            // row to row.
            TestResults(p, showTests, Modifier.padding(start = 8.dp).widthIn(min = 52.dp))
        }
    }
}
