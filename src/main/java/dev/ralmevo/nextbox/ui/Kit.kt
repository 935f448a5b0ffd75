/*
 * The app's own controls on top of Material 3: buttons in the four BtnKind styles, a text button,
 * an alert dialog, text fields, a switch, drop-down and context menus with their items, and the
 * choice cards and sheet used to pick one option. Colors come from Nb.c and text styles from
 * NbType, so they match the rest of the kit.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.ui.screens.NbSheet
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import dev.ralmevo.nextbox.ui.theme.getFill
import dev.ralmevo.nextbox.ui.theme.getSoftFill
import kotlin.math.roundToInt

/**
 * A rounded button in one of the [BtnKind] styles: Primary on the accent fill, Secondary on the
 * soft accent fill, Danger on the bad colour, Text with no fill. A disabled button is faded and
 * ignores taps; [icon] goes before the label.
 */
@Composable
fun NbButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: BtnKind = BtnKind.Primary,
    enabled: Boolean = true,
    icon: ImageVector? = null,
) {
    val c = Nb.c
    val fill: Brush? = when (kind) {
        BtnKind.Primary -> getFill(c)
        BtnKind.Secondary -> getSoftFill(c)
        BtnKind.Danger -> SolidColor(c.bad)
        BtnKind.Text -> null
    }
    val ink = when (kind) {
        BtnKind.Primary, BtnKind.Danger -> Color.White
        BtnKind.Secondary, BtnKind.Text -> c.accentInk
    }
    val shape = RoundedCornerShape(14.dp)
    Row(
        modifier
            .heightIn(min = 44.dp)
            .alpha(if (enabled) 1f else 0.45f)
            .clip(shape)
            .then(if (fill != null) Modifier.background(fill) else Modifier)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, null, Modifier.size(18.dp), tint = ink)
            Spacer(Modifier.width(6.dp))
        }
        Text(label, color = ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** A borderless text action in [color]; [arrow] adds a chevron after the label. */
@Composable
fun NbTextButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = Nb.c.accentInk,
    arrow: Boolean = false,
) {
    Row(
        modifier
            .clip(RoundedCornerShape(10.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = color, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        if (arrow) Icon(NbIcons.chevron, null, Modifier.padding(start = 2.dp).size(14.dp), tint = color)
    }
}

/**
 * The app's alert dialog on the card colour, opaque over a background image: [title] above
 * [text], then [dismiss] (empty by default) and [confirm]. Outside taps and back call
 * [onDismiss]; with glass on, what lies behind the dialog is blurred.
 */
@Composable
fun NbAlertDialog(
    onDismiss: () -> Unit,
    confirm: @Composable () -> Unit,
    dismiss: @Composable () -> Unit = {},
    title: @Composable () -> Unit,
    text: @Composable () -> Unit,
) {
    val c = Nb.c
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = confirm,
        dismissButton = dismiss,
        title = {
            WindowBlurBehind()
            title()
        },
        text = text,
        shape = RoundedCornerShape(24.dp),
        containerColor = c.card.copy(alpha = 1f),
        titleContentColor = c.text,
        textContentColor = c.text,
    )
}

/**
 * An outlined text field in the app's colours; the parameters are those of Material's
 * OutlinedTextField, with [style] for the text and a 14dp rounded [shape].
 */
@Composable
fun NbField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    style: TextStyle = NbType.body,
    label: (@Composable () -> Unit)? = null,
    placeholder: (@Composable () -> Unit)? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    supportingText: (@Composable () -> Unit)? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    singleLine: Boolean = false,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    minLines: Int = 1,
    shape: Shape = RoundedCornerShape(14.dp),
) {
    val c = Nb.c
    OutlinedTextField(
        value, onValueChange, modifier, enabled, readOnly, style,
        label = label,
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        supportingText = supportingText,
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLines,
        minLines = minLines,
        shape = shape,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = c.text,
            unfocusedTextColor = c.text,
            focusedBorderColor = c.accentStrong,
            unfocusedBorderColor = c.line,
            focusedLabelColor = c.accentInk,
            unfocusedLabelColor = c.muted,
            focusedPlaceholderColor = c.muted,
            unfocusedPlaceholderColor = c.muted,
            cursorColor = c.accentStrong,
            errorBorderColor = c.bad,
        ),
    )
}

/**
 * A field with its [label] above it. Under it goes [error] in the bad colour when not empty, else
 * [footer] when given; [mono] sets the text in a monospace font.
 */
@Composable
fun NbLabeledField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    placeholder: String = "",
    footer: String? = null,
    error: String = "",
    singleLine: Boolean = true,
    minLines: Int = 1,
    mono: Boolean = false,
) {
    val c = Nb.c
    Column(Modifier.fillMaxWidth()) {
        Text(label, Modifier.padding(start = 4.dp, bottom = 6.dp), color = c.muted, style = NbType.small)
        NbField(
            value,
            onChange,
            Modifier.fillMaxWidth(),
            style = if (mono) NbType.body.copy(fontFamily = FontFamily.Monospace) else NbType.body,
            placeholder = if (placeholder.isNotEmpty()) { { Text(placeholder) } } else null,
            isError = error.isNotEmpty(),
            singleLine = singleLine,
            minLines = minLines,
        )
        if (error.isNotEmpty()) {
            Text(error, Modifier.padding(start = 4.dp, top = 4.dp), color = c.bad, style = NbType.small)
        } else if (!footer.isNullOrEmpty()) {
            Text(footer, Modifier.padding(start = 4.dp, top = 4.dp), color = c.muted, style = NbType.small)
        }
    }
}

/**
 * A pill switch whose track takes the theme's toggle fill when on; [scale] shrinks or grows the
 * whole control.
 */
@Composable
fun NbSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    scale: Float = 1f,
) {
    val c = Nb.c
    val position by animateFloatAsState(if (checked) 1f else 0f, Motion.settle(), label = "switch")
    val width = 46.dp * scale
    val height = 28.dp * scale
    val knob = 22.dp * scale
    val inset = 3.dp * scale
    Box(
        modifier
            .size(width, height)
            .alpha(if (enabled) 1f else 0.45f)
            .clip(CircleShape)
            .background(if (checked) getFill(c) else SolidColor(c.line))
            .toggleable(checked, enabled = enabled, role = Role.Switch, onValueChange = onCheckedChange),
    ) {
        Box(
            Modifier
                .padding(inset)
                .offset(x = (width - knob - inset * 2) * position)
                .size(knob)
                .shadow(1.dp, CircleShape)
                .background(Color.White, CircleShape),
        )
    }
}

/** A drop-down menu on the card colour, anchored to the layout it is placed in. */
@Composable
fun NbMenu(expanded: Boolean, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val c = Nb.c
    DropdownMenu(
        expanded,
        onDismiss,
        shape = RoundedCornerShape(16.dp),
        containerColor = c.card,
        border = BorderStroke(1.dp, c.cardBorder),
        content = content,
    )
}

/** A menu opened at [anchor], a position inside the layout it is placed in (where it was pressed). */
@Composable
fun NbContextMenu(open: Boolean, anchor: Offset, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Box(Modifier.offset { IntOffset(anchor.x.roundToInt(), anchor.y.roundToInt()) }) {
        NbMenu(open, onDismiss, content)
    }
}

/** One menu row: icon, label and an optional [subtitle]; [danger] draws it in the bad colour. */
@Composable
fun NbMenuItem(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
    subtitle: String? = null,
    enabled: Boolean = true,
    danger: Boolean = false,
) {
    val c = Nb.c
    val ink = when {
        !enabled -> c.muted.copy(alpha = 0.5f)
        danger -> c.bad
        else -> c.text
    }
    DropdownMenuItem(
        text = {
            Column {
                Text(label, color = ink, style = NbType.body)
                if (!subtitle.isNullOrEmpty()) Text(subtitle, color = c.muted, style = NbType.small)
            }
        },
        onClick = onClick,
        leadingIcon = { Icon(icon, null, Modifier.size(20.dp), tint = ink) },
        enabled = enabled,
    )
}

/** A thin line between groups of menu rows. */
@Composable
fun NbMenuDivider() {
    HorizontalDivider(Modifier.padding(vertical = 4.dp), 1.dp, Nb.c.line)
}

/**
 * A radio mark beside a bold [title] with [trailing] right after it (a badge, say) and the muted
 * [desc] under it.
 */
@Composable
fun RadioTitle(selected: Boolean, title: String, desc: String, trailing: @Composable () -> Unit = {}) {
    val c = Nb.c
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier
                .size(20.dp)
                .border(2.dp, if (selected) c.accentStrong else c.muted, CircleShape)
                .padding(5.dp)
                .clip(CircleShape)
                .background(if (selected) c.accentStrong else Color.Transparent),
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, color = c.text, style = NbType.bodyBold)
                trailing()
            }
            if (desc.isNotEmpty()) Text(desc, Modifier.padding(top = 2.dp), color = c.muted, style = NbType.small)
        }
    }
}

/** A tappable bordered card around a [RadioTitle]; the checked card is outlined and filled in the accent. */
@Composable
fun ChoiceCard(checked: Boolean, title: String, desc: String, onClick: () -> Unit) {
    val c = Nb.c
    val shape = RoundedCornerShape(14.dp)
    Box(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (checked) c.accentSoft else Color.Transparent)
            .border(1.5.dp, if (checked) c.accentStrong else c.line, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
    ) {
        RadioTitle(checked, title, desc)
    }
}

/**
 * A sheet listing [options] as choice cards, the one equal to [selected] checked, with an optional
 * [footer] note. A tap reports the option's value; closing is left to the caller.
 */
@Composable
fun <T> ChoiceSheet(
    title: String,
    options: List<ChoiceOption<T>>,
    selected: T,
    onDismiss: () -> Unit,
    footer: String? = null,
    onSelect: (T) -> Unit,
) {
    val c = Nb.c
    NbSheet(onDismiss) {
        Text(title, Modifier.padding(bottom = 12.dp), color = c.text, style = NbType.big)
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            for (option in options) {
                ChoiceCard(option.value == selected, option.title, option.desc) { onSelect(option.value) }
            }
        }
        if (!footer.isNullOrEmpty()) Text(footer, Modifier.padding(top = 10.dp), color = c.muted, style = NbType.small)
    }
}
