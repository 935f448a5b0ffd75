/*
 * Draws one app row: an icon tile, the app label, a traffic summary and a bar whose length shows
 * this app's total relative to most. A row with an empty package name gets a question-mark
 * placeholder instead of an icon and cannot be clicked. PickAppAction is the row's click callback.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.bg.AppTraffic
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.fmtBytes
import dev.ralmevo.nextbox.ui.theme.NbColors
import dev.ralmevo.nextbox.ui.theme.NbType

@Composable
internal fun AppRowContent(
    u: AppTraffic.Use,
    onPick: (String) -> Unit,
    c: NbColors,
    label: String,
    most: Long,
) {
    val clickable = u.pkg.isNotEmpty()
    // The click action is remembered per onPick and row value, so recomposition reuses it until
    // either of them changes.
    Row(Modifier.clickable(enabled = clickable, onClick = remember(onPick, u) { PickAppAction(onPick, u) }), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(c.accentSoft, RectangleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Uses the same empty-package test that disables clicking.
            if (clickable) {
                AppIcon(u.pkg, emptyList(), 32.dp)
            } else {
                Text("?", color = c.accentInk, fontWeight = FontWeight.SemiBold)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(label, style = NbType.bodyBold.copy(fontSize = 14.sp), color = c.text, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // The summary shows download then upload, each formatted by fmtBytes, followed by the
            // connection count passed through T with its %d pattern.
            Text(
                "↓ ${fmtBytes(u.down)}   ↑ ${fmtBytes(u.up)} · " + T("%d 个连接", u.conns),
                fontSize = 12.sp,
                color = c.muted,
                maxLines = 1,
            )
            // Relative bar
            Box(
                Modifier.padding(top = 6.dp).fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp))
                    .background(c.line, RectangleShape),
            ) {
                // The fill fraction is total divided by most. An app with 300 bytes against a most
                // of 1200 fills a quarter of the track, and the app whose total equals most fills
                // all of it.
                Box(Modifier.fillMaxWidth(fraction = u.total.toFloat() / most.toFloat()).height(4.dp).clip(RoundedCornerShape(2.dp)).background(c.accent, RectangleShape))
            }
        }
    }
}

/**
 * Click callback that passes the row's package name to onPick.
 */
internal class PickAppAction(
    private val onPick: (String) -> Unit,
    private val u: AppTraffic.Use,
) : () -> Unit {
    override fun invoke() {
        onPick(u.pkg)
    }
}
