/*
 * Draws the steps of a rule rail: a solid start dot, then numbered step cards, each a dot in a
 * rail column beside a card. StepCard gets a fill and an accent colour from the target string. It
 * then picks every colour and alpha from two flags in a fixed order: armed first, then enabled,
 * then neither. Colour changes animate over 220 ms. Switching expanded cross-fades between a full
 * layout and a one-row layout while the card animates its size. The callbacks and the live, armed
 * and expanded flags all come from the caller, which owns that state.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.animation.using
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.ui.Motion
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.NbSwitch
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType

/** Solid dot with a phone glyph at the head of the rail. */
@Composable
private fun StartDot() {
    // Sized by the shared DotSize so it lines up with the numbered dots drawn by StepCard.
    Box(
        modifier = Modifier
            .size(DotSize)
            .clip(CircleShape)
            .background(Nb.c.text),
        contentAlignment = Alignment.Center,
    ) {
        Icon(NbIcons.phone, null, Modifier.size(14.dp), tint = Nb.c.bg)
    }
}

/**
 * Shared by StartDot and every StepCard dot, so changing it resizes both kinds of dot together in
 * the rail.
 */
private val DotSize = 24.dp

/**
 * One numbered step on the rail: a dot (its number, or a check when [armed]) beside a card
 * coloured by [target]. [expanded] switches between the full card and a one-row summary.
 */
@Composable
fun StepCard(
    index: Int,
    enabled: Boolean,
    isLast: Boolean,
    title: String,
    count: String?,
    summary: String,
    targetLabel: String,
    target: String,
    exitEnabled: Boolean = false,
    modifier: Modifier? = null,
    live: Boolean = false,
    onToggle: ((Boolean) -> Unit)? = null,
    onPick: (() -> Unit)? = null,
    onExit: (() -> Unit)? = null,
    armed: Boolean = false,
    expanded: Boolean = true,
    extraModifier: Modifier = Modifier,
) {
    val t = Nb.c
    // Destructures the pair returned for this target. Fill is used only when armed and inside the
    // exit pill, while accent drives the ring, the armed dot, the number colour and the armed
    // border.
    val (fill, accent) = RuleUi.targetColors(target, t)
    // One tween spec is shared by the three colour animations, so dot fill, ring and number change
    // in step over 220 ms.
    val spec = tween<Color>(220)
    // Armed outranks enabled, so an armed but disabled step still gets the accent fill. Only a
    // step that is neither armed nor enabled gets the line colour at 40 percent alpha.
    val dotFill by animateColorAsState(
        if (armed) accent else if (enabled) t.card else t.line.copy(alpha = 0.4f),
        spec,
        label = "dotFill",
    )
    // The ring stays accent for an armed step even when it is disabled. It falls back to the line
    // colour only when both flags are false.
    val dotRing by animateColorAsState(
        if (!enabled && !armed) t.line else accent,
        spec,
        label = "dotRing",
    )
    // Depends on enabled alone, because when armed the number is replaced by the check icon and
    // this colour is not shown.
    val dotText by animateColorAsState(
        if (enabled) accent else t.muted,
        spec,
        label = "dotText",
    )
    Row(Modifier.railLine(false, isLast)) {
        Rail {
            Box(
                modifier = Modifier
                    .size(DotSize)
                    .clip(CircleShape)
                    .background(dotFill)
                    .border(2.dp, dotRing, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // When armed, a white check replaces the number. Otherwise index is shown exactly
                // as passed, with no offset.
                if (armed) {
                    Icon(NbIcons.check, null, Modifier.size(13.dp), tint = Color.White)
                } else {
                    Text(
                        index.toString(),
                        color = dotText,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
        // extraModifier is applied before the nullable modifier, which becomes an empty Modifier
        // when null. Both follow weight and padding. A card that is neither enabled nor armed is
        // drawn at 70 percent alpha.
        NbCard(
            Modifier
                .weight(1f)
                .padding(bottom = 6.dp)
                .then(extraModifier)
                .then(modifier ?: Modifier)
                .alpha(if (!enabled && !armed) 0.7f else 1f)
                .animateContentSize(spring(stiffness = 400f)),
            onPick,
            PaddingValues(start = 14.dp, top = 10.dp, end = if (expanded) 8.dp else 10.dp, bottom = 10.dp),
            16.dp,
            if (armed) fill else if (enabled) t.card else t.card.copy(alpha = 0.5f),
            if (armed) accent else t.cardBorder,
        ) {
            // Keyed on expanded, so toggling it fades between the two layouts. SizeTransform with
            // clip false lets the content overflow during the size change rather than being cut
            // off.
            AnimatedContent(
                targetState = expanded,
                transitionSpec = {
                    Motion.fadeIn() togetherWith Motion.fadeOut() using SizeTransform(clip = false)
                },
                label = "detail",
            ) { open ->
                Column {
                    if (open) {
                        // The 36 dp minimum matches the collapsed row, so the header line keeps
                        // its height in both states.
                        Row(Modifier.heightIn(min = 36.dp), verticalAlignment = Alignment.CenterVertically) {
                            StepTitle(count, title, Modifier.weight(1f))
                            // The switch appears only when onToggle is given and only in the
                            // expanded layout. Its checked state comes from live.
                            if (onToggle != null) {
                                NbSwitch(live, onToggle, Modifier.padding(start = 6.dp), scale = 0.8f)
                            }
                        }
                        // In the expanded layout the summary gets up to two lines with end
                        // padding, and longer text ends in an ellipsis.
                        Text(
                            summary,
                            Modifier.padding(end = 6.dp),
                            color = t.muted,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = NbType.small.copy(fontSize = 12.sp, lineHeight = 17.sp),
                        )
                        // The pill is active when the step is enabled or armed, the same rule that
                        // sets the card's alpha.
                        ExitPill(
                            targetLabel, enabled || armed, fill, accent, onExit,
                            Modifier.padding(top = 8.dp),
                        )
                    } else {
                        // Collapsed: title and a one-line summary beside a narrow exit pill.
                        Row(Modifier.heightIn(min = 36.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Weight 1 gives the title and summary all the width the pill leaves
                            // free.
                            Column(Modifier.weight(1f)) {
                                StepTitle(count, title)
                                Text(
                                    summary,
                                    color = t.muted,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = NbType.small.copy(fontSize = 11.5.sp),
                                )
                            }
                            // The collapsed pill is capped at 104 dp wide and gets an extra false
                            // argument that the expanded pill leaves at its default.
                            ExitPill(
                                targetLabel, enabled || armed, fill, accent, onExit,
                                Modifier.padding(start = 8.dp).widthIn(max = 104.dp),
                                false,
                            )
                        }
                    }
                }
            }
        }
    }
}
