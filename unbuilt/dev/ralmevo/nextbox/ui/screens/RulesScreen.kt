/*
 * Compose pieces for the rules screen: an app icon with a lettered fallback tile, a wrapping row
 * of chips for selected apps, a card holding a single switch, and a compact pill label. AppIcon
 * and AppsField both look up a package name in the passed app list for its label and fall back to
 * the raw package name when it is absent. Icons come from InstalledApps, first from its immediate
 * lookup and then from its loading call.
 */
package dev.ralmevo.nextbox.ui.screens

import android.graphics.Bitmap
import dev.ralmevo.nextbox.ui.Chip
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.SwitchRow
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.Nb
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val DotTop = 15.dp
private val DotSize = 26.dp
private val RailWidth = 30.dp

/** Routing-mode options: config key to label. */
private val modeOptions = listOf("global" to "全局代理", "rule" to "规则分流", "direct" to "全部直连")

@Composable
fun AppIcon(pkg: String, apps: List<AppItem>, size: Dp) {
    val c = Nb.c
    val app = apps.firstOrNull { it.pkg == pkg }
    val ctx = LocalContext.current
    // Seeding the state with this value lets an icon that is already available show on the first
    // frame, before the load below finishes.
    val cached = InstalledApps.iconNow(pkg)
    // Start from the cached icon, then load it; re-keyed to this pkg.
    val icon by produceState<Bitmap?>(initialValue = cached, pkg) {
        // Keying on pkg restarts the load when the composable is reused for another package, so a
        // stale icon is not kept.
        value = InstalledApps.icon(ctx, pkg)
    }
    if (icon != null) {
        Image(bitmap = icon!!.asImageBitmap(), contentDescription = null, modifier = Modifier.size(size))
    } else Box(Modifier.size(size).clip(RoundedCornerShape(size / 3f)).background(c.accentSoft), contentAlignment = Alignment.Center) {
        // With no icon, the tile shows one letter, taken from the app label or else from the last
        // package segment, so an unlisted "com.example.mail" shows "M". At size 40.dp the letter
        // is 16.8sp and the corner radius is about 13.3dp.
        val initial = (app?.label ?: pkg.substringAfterLast('.')).take(1).uppercase()
        Text(initial, color = c.accentInk, fontSize = (size.value * 0.42f).sp, fontWeight = FontWeight.Bold)
    }
}

/** Selected apps as chips, plus an add chip; every chip calls `onChange`. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AppsField(value: Set<String>, apps: List<AppItem>, onChange: () -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Set order decides chip order. Every chip shares the same onChange callback, so a tap on
        // any chip, selected or not, reports the same event.
        value.forEach { pkg -> Chip(apps.firstOrNull { it.pkg == pkg }?.label ?: pkg, true, onChange) }
        // The add chip's wording switches on whether anything is selected.
        Chip(T(if (value.isEmpty()) "选择应用" else "＋ 应用"), false, onChange)
    }
}

@Composable
fun EnabledCard(text: String, value: Boolean, onChange: (Boolean) -> Unit) =
    NbCard(padding = PaddingValues(0.dp), radius = 16.dp) { SwitchRow(text, null, value, onChange) }

/** Filled pill with a single-line label. Tappable with a trailing chevron when `onClick` is set;
 *  otherwise a passive label. */
@Composable
private fun ExitPill(
    text: String,
    active: Boolean,
    bg: Color,
    textColor: Color,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    arrow: Boolean = true,
) {
    val c = Nb.c
    // Inactive pills ignore bg and use the line color at 40% alpha.
    val base = modifier.clip(RoundedCornerShape(8.dp)).background(if (active) bg else c.line.copy(alpha = 0.4f))
    // The end padding drops from 8.dp to 4.dp only when a chevron follows the text.
    Row(
        (if (onClick != null) base.clickable(onClick = onClick) else base)
            .padding(start = 8.dp, top = 4.dp, end = if (onClick != null) 4.dp else 8.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val display = if (arrow) "→ $text" else text
        // A non-filling weight lets long labels shrink and end in an ellipsis, so the chevron
        // stays in view in a narrow row.
        Text(display, color = if (active) textColor else c.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f, fill = false), maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The chevron always uses textColor, even when the pill is inactive and the text is muted.
        if (onClick != null) Icon(NbIcons.chevronDown, null, Modifier.padding(start = 2.dp).size(16.dp), tint = textColor)
    }
}
