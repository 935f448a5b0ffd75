/*
 * The theme sheet opened from Settings: light, dark or follow-system; one accent or the "duo"
 * style with a second accent; each accent taken from the swatches, the recent colours or a custom
 * colour picked on a hue bar and a saturation/value square, or typed as HEX. Every choice goes out
 * at once through onChange as a whole ThemePick, so the app recolours while the sheet is open.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.Segmented
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import dev.ralmevo.nextbox.ui.theme.parseHex

private val accents = listOf("#F472B6", "#60A5FA", "#34D399", "#A78BFA", "#FB923C")

/** 主题：浅色 / 深色 / 跟随系统，主题色（双色时还有第二色），可自定义颜色。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ThemeSheet(pick: ThemePick, onDismiss: () -> Unit, onChange: (ThemePick) -> Unit) {
    val c = Nb.c
    // Which accent the swatches set: false for the main one, true for the second (duo only).
    var second by remember { mutableStateOf(false) }
    // True while the custom colour editor is open.
    val editing = remember { mutableStateOf(false) }
    val slot = second && pick.duo
    val current = if (slot) pick.accent2 else pick.accent

    // Puts a colour into the accent being edited; a custom one also goes first into the recent
    // colours, at most 8 of them.
    fun setColor(hex: String, custom: Boolean) {
        val recent = if (custom) (listOf(hex) + pick.recent.filterNot { it.equals(hex, true) }).take(8) else pick.recent
        onChange(if (slot) pick.copy(accent2 = hex, recent = recent) else pick.copy(accent = hex, recent = recent))
    }

    NbSheet(onDismiss) {
        Text(T("主题"), Modifier.padding(bottom = 12.dp), color = c.text, style = NbType.big)
        val themes = listOf("auto", "light", "dark")
        val labels = listOf(T("跟随系统"), T("浅色"), T("深色"))
        // A theme value missing from themes falls back to index 0, "auto".
        Segmented(labels, themes.indexOf(pick.theme).let { if (it < 0) 0 else it }, { onChange(pick.copy(theme = themes[it])) })
        Text(T("主题色"), Modifier.padding(top = 16.dp, bottom = 8.dp), color = c.text, style = NbType.body)
        Segmented(listOf(T("单色"), T("双色渐变")), if (pick.duo) 1 else 0, { onChange(pick.copy(style = if (it == 1) "duo" else "")) })
        if (pick.duo) {
            Segmented(listOf(T("主色"), T("第二色")), if (second) 1 else 0, { second = it == 1 }, Modifier.padding(top = 8.dp))
        }
        // The fixed accents, then the recent custom colours not among them, then "+" for a new one.
        FlowRow(
            Modifier.padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            for (hex in (accents + pick.recent).distinctBy { it.uppercase() }) {
                // The match ignores case, so a stored "#f472b6" still marks the swatch as selected.
                val selected = hex.equals(current, ignoreCase = true)
                val ring by animateColorAsState(if (selected) c.text else Color.Transparent, label = "ring")
                Box(
                    Modifier
                        .size(36.dp)
                        .border(2.dp, ring, CircleShape)
                        .padding(4.dp)
                        .clip(CircleShape)
                        .background(parseHex(hex))
                        .clickable { editing.value = false; setColor(hex, false) },
                    contentAlignment = Alignment.Center,
                ) {
                    if (selected) Icon(NbIcons.check, T("已选中"), Modifier.size(14.dp), tint = Color.White)
                }
            }
            Box(
                Modifier.size(36.dp).clip(CircleShape).background(c.accentSoft).clickable { editing.value = true },
                contentAlignment = Alignment.Center,
            ) { Icon(NbIcons.plus, T("自定义颜色"), Modifier.size(18.dp), tint = c.accentInk) }
        }
        if (editing.value) ColorEditor(parseHex(current), editing) { setColor(hexOf(it), true) }
    }
}

/** "#RRGGBB" of a colour, alpha dropped. */
private fun hexOf(color: Color): String = "#%06X".format(color.toArgb() and 0xFFFFFF)

/** 自定义颜色：色相条 + 饱和度/亮度方块，或直接填 HEX；点“完成”才用上。 */
@Composable
private fun ColorEditor(initial: Color, editing: MutableState<Boolean>, onChange: (Color) -> Unit) {
    // Hue (0..360), saturation and value of the colour being made, from the accent being edited.
    val hsv = remember { mutableStateOf(FloatArray(3).also { android.graphics.Color.colorToHSV(initial.toArgb(), it) }) }
    val (h, s, v) = hsv.value
    val current = Color.hsv(h, s, v)
    // The text follows the picked colour; a typed value moves the picker once it is a full HEX.
    var hex by remember(current) { mutableStateOf(hexOf(current)) }
    Column(Modifier.padding(top = 14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SaturationValue(hsv)
        HueBar(hsv)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(current))
            NbField(
                hex, { text ->
                    hex = text
                    if (Regex("^#?[0-9A-Fa-f]{6}$").matches(text.trim())) {
                        hsv.value = FloatArray(3).also { android.graphics.Color.colorToHSV(parseHex(text.trim()).toArgb(), it) }
                    }
                },
                Modifier.weight(1f), label = { Text("HEX") }, singleLine = true,
            )
            NbButton(T("完成"), { finishCustom(current, onChange, editing) })
        }
    }
}

/** Ends custom editing: the editor closes and [current] is applied through [onChange]. */
private fun finishCustom(current: Color, onChange: (Color) -> Unit, editing: MutableState<Boolean>) {
    editing.value = false
    onChange(current)
}

/** Sets the hue from the pointer's x on a bar [width] pixels wide, clamped to the bar. */
private fun hueBarAt(width: Float, hsv: MutableState<FloatArray>, x: Float) {
    hsv.value = floatArrayOf((x / width).coerceIn(0f, 1f) * 360f, hsv.value[1], hsv.value[2])
}

/** Sets saturation from x and value from y (top is brightest) on a [width] x [height] square. */
private fun saturationValueAt(width: Float, height: Float, hsv: MutableState<FloatArray>, x: Float, y: Float) {
    hsv.value = floatArrayOf(hsv.value[0], (x / width).coerceIn(0f, 1f), 1f - (y / height).coerceIn(0f, 1f))
}

/** Hue bar: a tap sets the hue, and so does a drag at its start and on every move. */
@Composable
private fun HueBar(hsv: MutableState<FloatArray>) {
    val hue = hsv.value[0]
    Box(
        Modifier
            .fillMaxWidth()
            .height(24.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Brush.horizontalGradient((0..6).map { Color.hsv(it * 60f, 1f, 1f) }))
            .pointerInput(Unit) { detectTapGestures { hueBarAt(size.width.toFloat(), hsv, it.x) } }
            .pointerInput(Unit) {
                detectDragGestures({ hueBarAt(size.width.toFloat(), hsv, it.x) }) { pointer, _ ->
                    pointer.consume()
                    hueBarAt(size.width.toFloat(), hsv, pointer.position.x)
                }
            }
            .drawWithContent {
                drawContent()
                drawCircle(Color.White, size.height / 2 - 2f, Offset(hue / 360f * size.width, size.height / 2), style = Stroke(3f))
            },
    )
}

/** Saturation/value square for the current hue: a tap sets both, and so does a drag. */
@Composable
private fun SaturationValue(hsv: MutableState<FloatArray>) {
    val (h, s, v) = hsv.value
    Box(
        Modifier
            .fillMaxWidth()
            .height(160.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Brush.horizontalGradient(listOf(Color.White, Color.hsv(h, 1f, 1f))))
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black)))
            .pointerInput(Unit) {
                detectTapGestures { saturationValueAt(size.width.toFloat(), size.height.toFloat(), hsv, it.x, it.y) }
            }
            .pointerInput(Unit) {
                detectDragGestures({ saturationValueAt(size.width.toFloat(), size.height.toFloat(), hsv, it.x, it.y) }) { pointer, _ ->
                    pointer.consume()
                    saturationValueAt(size.width.toFloat(), size.height.toFloat(), hsv, pointer.position.x, pointer.position.y)
                }
            }
            .drawWithContent {
                drawContent()
                drawCircle(Color.White, 9f * density, Offset(s * size.width, (1f - v) * size.height), style = Stroke(3f))
            },
    )
}
