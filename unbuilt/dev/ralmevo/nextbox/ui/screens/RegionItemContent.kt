/*
 * Renders one row of a lazy list of places, looked up by index, showing flag, name and code. The
 * row whose code equals selected gets the accent background and ink, and tapping any row reports
 * its code through onPick.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Place
import dev.ralmevo.nextbox.ui.theme.NbColors

class RegionItemContent(
    private val items: List<Place>,
    private val selected: String,
    private val c: NbColors,
    private val onPick: (String) -> Unit,
) {
    /**
     * Takes LazyItemScope as its receiver, so it can be called from a lazy list's item lambda;
     * index must be within items.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val x = items[index]
        // Selection compares codes, so every place sharing the selected code is highlighted.
        val sel = x.code == selected
        // Clip comes before background and clickable, so the fill and touch feedback stay inside
        // the rounded shape; padding after clickable keeps the whole row tappable.
        Row(
            Modifier.fillMaxWidth().heightIn(min = 52.dp).clip(RoundedCornerShape(12.dp)).background(if (sel) c.accentSoft else Color.Transparent).clickable { onPick(x.code) }.padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            dev.ralmevo.nextbox.ui.FlagText(dev.ralmevo.nextbox.ui.flagOf(x.code), Modifier.padding(end = 12.dp), fontSize = 22.sp)
            // Weight 1f gives the name the leftover width, which pushes the code to the row's end.
            Text(x.name, Modifier.weight(1f), color = if (sel) c.accentInk else c.text, style = dev.ralmevo.nextbox.ui.theme.NbType.body)
            Text(x.code, color = c.muted, style = dev.ralmevo.nextbox.ui.theme.NbType.small)
        }
    }
}
