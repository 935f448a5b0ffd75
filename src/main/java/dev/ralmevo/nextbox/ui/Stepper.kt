/*
 * Draws a numeric stepper row and a dialog for typing a number. NbStepper lays out a rounded row
 * with three children: a minus StepButton, a clickable value box whose number slides in and out
 * as it changes, and a plus StepButton. The two buttons jump to the nearest option below or above
 * the current value in the options list. A remembered Boolean state controls the dialog. While it
 * is true, NbAlertDialog shows a digits-only field checked against valueRange, and a value reaches
 * onValueChange only when it parsed and lies in range.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.ui.theme.Nb

/**
 * 数字步进器：由减按钮、当前数值、加按钮三部分组成。
 * - 减按钮：跳到列表中比当前值小的上一个选项
 * - 中间数值：点击弹出输入对话框，可直接输入并确认
 * - 加按钮：跳到列表中比当前值大的下一个选项
 */
@Composable
fun NbStepper(
    value: Int,
    options: List<Int>,
    valueRange: IntRange,
    format: (Int) -> String,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
) {
    val c = Nb.c
    // The dialog flag is created once as false.
    var open by remember { mutableStateOf(false) }
    // 上一个比当前值小的选项
    val prevOption = options.lastOrNull { it < value }
    // 下一个比当前值大的选项
    val nextOption = options.firstOrNull { it > value }
    // The row is 42 high, clipped to corners of radius 14, filled with the card colour and
    // edged with a 1-wide border in the line colour. Clip and border share the same corners so
    // they line up.
    val corners = RoundedCornerShape(14.dp)
    Row(
        modifier.height(42.dp).clip(corners).background(c.card).border(1.dp, c.line, corners),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null neighbour means there is no option that way; the button is then drawn disabled
        // and its click does nothing.
        StepButton(NbIcons.minus, T("减少"), prevOption != null) { prevOption?.let(onValueChange) }
        // The value box has a minimum width of 88, fills the row height and is tinted with the
        // line colour at 25% alpha.
        Box(
            Modifier.fillMaxHeight().widthIn(min = 88.dp).background(c.line.copy(alpha = 0.25f)).clickable { open = true },
            contentAlignment = Alignment.Center,
        ) {
            // 数值变大时新值从一侧滑入，变小时从另一侧滑入. The incoming number slides half its
            // height with base timing plus a fade-in, and the outgoing one slides with fast timing
            // plus a fade-out; an equal value counts as not increasing.
            AnimatedContent(
                value,
                transitionSpec = {
                    val up = targetState > initialState
                    (slideInVertically(Motion.base()) { if (up) it / 2 else -it / 2 } + Motion.fadeIn()) togetherWith
                        (slideOutVertically(Motion.fast()) { if (up) -it / 2 else it / 2 } + Motion.fadeOut())
                },
                label = "stepper",
            ) { shown ->
                Text(format(shown), color = c.text, fontSize = 14.5.sp, fontWeight = FontWeight.Medium, maxLines = 1)
            }
        }
        StepButton(NbIcons.plus, T("增加"), nextOption != null) { nextOption?.let(onValueChange) }
    }
    if (open) {
        // Seeded with the value as decimal text, e.g. value 25 gives "25".
        var text by remember { mutableStateOf(value.toString()) }
        // Valid means the text parsed and lies within valueRange, both ends included. With range
        // 1..100, "100" passes while "0" and "250" fail, and text that does not parse is invalid.
        val parsed = text.toIntOrNull()
        val isValid = parsed != null && parsed in valueRange
        NbAlertDialog(
            { open = false },
            // Invalid input does nothing and the dialog stays open; valid input is first reported
            // through onValueChange and then the dialog is closed.
            { NbButton(T("确定"), { if (isValid && parsed != null) { onValueChange(parsed); open = false } }, enabled = isValid) },
            // Closes the dialog without reporting anything; the typed text never reaches
            // onValueChange.
            { NbButton(T("取消"), { open = false }, kind = BtnKind.Secondary) },
            { Text(label) },
            {
                // isError is raised only when the text is not empty and fails validation, so a
                // cleared field shows no error.
                NbField(
                    text,
                    // 只保留数字，最多 6 位: "1a2b3" becomes "123" and "12345678" becomes
                    // "123456", so any parse stays well inside int range.
                    { input -> text = input.filter { it.isDigit() }.take(6) },
                    Modifier.fillMaxWidth(),
                    supportingText = { Text(T("%d 到 %d", valueRange.first, valueRange.last)) },
                    isError = text.isNotEmpty() && !isValid,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
            },
        )
    }
}

/**
 * Icon button 46 wide that fills the row height. Enabled buttons use the accent ink colour;
 * disabled ones use the muted colour at 40% alpha.
 */
@Composable
private fun StepButton(icon: ImageVector, label: String, enabled: Boolean, onClick: () -> Unit) {
    val c = Nb.c
    Box(
        Modifier.width(46.dp).fillMaxHeight().clickable(enabled = enabled, onClickLabel = label, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, label, Modifier.size(18.dp), tint = if (enabled) c.accentInk else c.muted.copy(alpha = 0.4f))
    }
}
