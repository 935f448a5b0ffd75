/*
 * Draws a horizontally swiping pager of group cards, one card per group page, with a window of
 * page dots below it when there is more than one group. GroupCard buckets the profiles by group id
 * once per composition, then lets the pager lambda map each page index onto a group with floorMod
 * and hand that group's bucket to CardPage. CardPage builds the header, a usage or status note and
 * a row of Stat cells, and routes taps back through the caller's callbacks. groupStartPage picks
 * the first page so the pager starts deep inside the loop range with the chosen group showing.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import dev.ralmevo.nextbox.data.Group
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.ui.Motion
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.SortChip
import dev.ralmevo.nextbox.ui.Sorting
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.UsageBar
import dev.ralmevo.nextbox.ui.fmtAgo
import dev.ralmevo.nextbox.ui.fmtBytes
import dev.ralmevo.nextbox.ui.fmtDate
import dev.ralmevo.nextbox.ui.fmtSpeed
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbColors
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlin.math.abs

/**
 * Loop count for the group pager; [groupStartPage] starts in the middle of it.
 */
const val GROUP_LOOPS = 2000

/**
 * The swipe pager wrapping all group cards.
 *
 * Page `n` shows group `n % max(groups.size, 1)`; page dots are shown when there is more than one
 * group. A tap on a card's title calls [onSwitchGroup], its refresh badge [onUpdate], its sort chip
 * [onSortChip], a long press on a card or title [onLongPress] (default groups ignore it), and the
 * latency and speed cells [onSortBy] with "latency" or "speed".
 */
@Composable
fun PagerState.GroupCard(
    groups: List<GroupPage>,
    profiles: List<Profile>,
    policies: List<PolicyView>,
    active: Long,
    updating: Set<Long>,
    onSwitchGroup: () -> Unit,
    onUpdate: (Group) -> Unit,
    onSortChip: (Group) -> Unit,
    onLongPress: (Group) -> Unit,
    modifier: Modifier = Modifier,
    // Callers that omit it get a no-op, so the latency and speed cells stay tappable but do
    // nothing.
    onSortBy: (Group, String) -> Unit = { _, _ -> },
) {
    val pagerState = this
    // The page count is raised to at least 1 because it later becomes the floorMod divisor. With
    // an empty group list the divisor is 1 rather than 0, and the lookup of the single page then
    // finds no GroupPage.
    val size = groups.size.coerceAtLeast(1)
    // Profiles are grouped by groupId in first-seen order, and each group keeps its original
    // profile order.
    val profilesByGroupId = profiles.groupBy { it.groupId }
    Column(modifier) {
        // bleed widens the pager by 16 on each side while it still reports the column's width, so
        // the pager can draw into the column's horizontal margins. Pages are keyed by their raw
        // index, so each of the looped pages keeps its own key even though many of them show the
        // same group.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.bleed(16.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            pageSpacing = 10.dp,
            flingBehavior = PagerDefaults.flingBehavior(pagerState, snapAnimationSpec = Motion.settle()),
            userScrollEnabled = groups.size > 1,
            key = { it },
        ) { pageIndex ->
            // floorMod keeps negative indices in range. For example, with size 3, page 3002 maps
            // to group 2 and page -1 also maps to group 2. getOrNull yields null for a position
            // outside the list, which happens when groups is empty and size is 1.
            val gp = groups.getOrNull(Math.floorMod(pageIndex, size)) ?: return@HorizontalPager
            // Shrinks and fades pages as they move away from the centre of the pager. For example,
            // current page 1002 with 0.25 as the offset fraction makes page 1003 sit at dist 0.75;
            // that dist sets the scale between 1 and 0.95 and the alpha between 1 and 0.6.
            Box(Modifier.graphicsLayer {
                val offset = pagerState.currentPage - pageIndex
                val dist = abs(pagerState.currentPageOffsetFraction + offset).coerceIn(0f, 1f)
                val scale = lerp(1f, 0.95f, dist)
                scaleX = scale
                scaleY = scale
                alpha = lerp(1f, 0.6f, dist)
            }) {
                // A null group is the policy overview page, which draws from policies, not from
                // this list; when no profiles match an empty list is passed.
                val group = gp.group
                CardPage(
                    gp, group?.let { profilesByGroupId[it.id] }.orEmpty(), policies, active, updating,
                    onSwitchGroup, onUpdate, onSortChip, onLongPress, onSortBy,
                )
            }
        }
        // Dots appear only for two or more groups. The current dot is floorMod of the pager's page
        // by size, so it always falls in 0..size-1 even though the raw page runs into the
        // thousands.
        if (groups.size > 1) {
            PageDots(size, Math.floorMod(pagerState.currentPage, size), Modifier.fillMaxWidth().padding(top = 7.dp))
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CardPage(
    page: GroupPage,
    pagesOfCard: List<Profile>,
    policies: List<PolicyView>,
    active: Long,
    updating: Set<Long>,
    onSwitchGroup: () -> Unit,
    onUpdate: (Group) -> Unit,
    onSortChip: (Group) -> Unit,
    onLongPress: (Group) -> Unit,
    onSortBy: (Group, String) -> Unit,
) {
    val c = Nb.c
    val group = page.group
    // Membership of the group's id in updating drives the spinner, the subtitle wording, the
    // disabled refresh button and the progress strip. A null group is never flagged.
    val isUpdating = group != null && group.id in updating
    // Card long press: null groups and default groups are ignored, and any other group is passed
    // to onLongPress.
    val longPress = { if (group != null && !group.default) onLongPress(group) }
    // The card gets zero content padding; the column below adds its own 12 of padding on every
    // side.
    NbCard(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).combinedClickable(onLongClick = longPress, onClick = {}),
        padding = PaddingValues(0.dp),
    ) {
        // The column spaces its children 10 apart and starts at the top: the header row, then the
        // note box, then the stats row.
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Header row, 40 tall and vertically centred: icon badge, title column with weight, an
            // optional sort chip, and a refresh button for subscription groups.
            Row(Modifier.height(40.dp), verticalAlignment = Alignment.CenterVertically) {
                // The icon depends on the page type: a null group (the policy overview page) gets
                // layers, a subscription group gets the rss icon, and any other group gets the
                // folder icon.
                val icon = when {
                    group == null -> NbIcons.layers
                    group.isSubscription -> NbIcons.rss
                    else -> NbIcons.folder
                }
                Box(
                    Modifier.size(38.dp).clip(RoundedCornerShape(12.dp)).background(c.accentSoft),
                    contentAlignment = Alignment.Center,
                ) { Icon(icon, null, Modifier.size(19.dp), tint = c.accentInk) }
                // A tap on the title switches the group; a long press follows the card's rule.
                Column(
                    Modifier.weight(1f).padding(start = 10.dp).clip(RoundedCornerShape(10.dp))
                        .combinedClickable(onLongClick = longPress, onClick = onSwitchGroup)
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A null group falls back to a fixed localized title.
                        Text(
                            group?.displayName ?: T("分组代理"), Modifier.weight(1f, fill = false),
                            color = c.text, maxLines = 1, overflow = TextOverflow.Ellipsis, style = NbType.bodyBold,
                        )
                        // Unlike the badge icon, the chevron carries a localized content
                        // description.
                        Icon(
                            NbIcons.chevronDown, T("切换分组"), Modifier.padding(start = 3.dp).size(17.dp),
                            tint = c.accentInk,
                        )
                    }
                    // Subtitle precedence: a null group shows a count of policies; an updating
                    // group shows a waiting message; a subscription shows its node count and the
                    // time since updatedAt; any other group shows its node count and a fixed tag.
                    val subtitle = when {
                        group == null -> T("%d 个分组代理", policies.size)
                        isUpdating -> T("节点正在更新，请等待……")
                        group.isSubscription -> T("%d 个节点", pagesOfCard.size) + " · " + fmtAgo(group.updatedAt)
                        else -> T("%d 个节点", pagesOfCard.size) + " · " + T("自建")
                    }
                    // The subtitle switches to accentInk while updating and is muted otherwise.
                    Text(
                        subtitle, color = if (isUpdating) c.accentInk else c.muted,
                        maxLines = 1, overflow = TextOverflow.Ellipsis, style = NbType.small,
                    )
                }
                // The chip appears only for a non-empty sort key other than "latency" or "speed".
                // Those two keys are shown instead by highlighting the matching stat cell below, so
                // they never get both a chip and a highlight.
                if (group != null && group.sortBy.isNotEmpty() && group.sortBy != "latency" && group.sortBy != "speed") {
                    SortChip(
                        group.sortDir, Sorting.keyLabel(group.sortBy),
                        Sorting.keyLabel(group.sortBy) + " · " + Sorting.dirLabel(group.sortDir),
                        { onSortChip(group) }, Modifier.padding(end = 6.dp),
                    )
                }
                // Only subscription groups get the refresh badge, which uses the same 38 size and
                // accentSoft fill as the header icon. While the group is updating the button is
                // disabled.
                if (group != null && group.isSubscription) {
                    Box(
                        Modifier.size(38.dp).clip(CircleShape).background(c.accentSoft)
                            .clickable(enabled = !isUpdating) { onUpdate(group) },
                        contentAlignment = Alignment.Center,
                    ) {
                        // While updating, the refresh icon spins through a 0 to 360 angle over 900
                        // ms, and it carries no content description. When idle it is still and
                        // labelled.
                        if (isUpdating) {
                            val spin = rememberInfiniteTransition("spin")
                            val angle by spin.animateFloat(
                                0f, 360f, infiniteRepeatable(tween(900, easing = LinearEasing)), "angle",
                            )
                            Icon(NbIcons.refresh, null, Modifier.size(18.dp).rotate(angle), tint = c.accentInk)
                        } else {
                            Icon(NbIcons.refresh, T("更新订阅"), Modifier.size(18.dp), tint = c.accentInk)
                        }
                    }
                }
            }
            // The note box is full width and 32 tall. Exactly one of four branches fills it,
            // picked in order: null group, usage with a positive total, subscription without
            // usage, plain group.
            Box(Modifier.fillMaxWidth().height(32.dp), contentAlignment = Alignment.Center) {
                val usage = group?.usage
                if (group == null) {
                    // The note names the policy whose id equals active. If none matches, the note
                    // says no group policy is in use.
                    val inUse = policies.firstOrNull { it.id == active }
                    CentreNote(if (inUse != null) T("正在使用“%s”", inUse.name) else T("未使用分组代理"))
                } else if (usage != null && usage.total > 0L) {
                    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        // The bar fraction is (download + upload) / total. For example, 3 GiB down
                        // and 1 GiB up against an 8 GiB total gives 0.5. In duo mode the bar uses
                        // accent2, otherwise accent.
                        UsageBar(
                            (usage.download + usage.upload).toFloat() / usage.total,
                            color = if (c.duo) c.accent2 else c.accent,
                        )
                        Spacer(Modifier.height(6.dp))
                        // When usage was recorded (usageAt > 0) and updatedAt is more than 3600
                        // past usageAt, the suffix says where the usage figures come from.
                        // Otherwise a positive expiry shows the expiry date, and if there is
                        // neither the suffix is empty.
                        val title = when {
                            group.usageAt > 0L && group.updatedAt - group.usageAt > 3600L ->
                                T("流量信息来自 %s", fmtAgo(group.usageAt))
                            usage.expire > 0L -> T("到期 %s", fmtDate(usage.expire))
                            else -> ""
                        }
                        // The suffix is joined with a middle-dot separator only when non-empty, so
                        // a group with no expiry and fresh usage shows just "used / total".
                        Text(
                            T("已用 %s / %s", fmtBytes(usage.download + usage.upload), fmtBytes(usage.total)) +
                                (if (title.isNotEmpty()) " · $title" else ""),
                            color = c.muted, textAlign = TextAlign.Center, maxLines = 1,
                            overflow = TextOverflow.Ellipsis, style = NbType.small,
                        )
                    }
                } else if (group.isSubscription) {
                    CentreNote(T("订阅没有提供流量信息"))
                } else {
                    CentreNote(T("点右下角「添加」新建或导入节点"))
                }
            }
            // Stats row: cells with weight 1 spaced 6 apart. The null-group branch shows count,
            // available and fastest latency; the group branch shows available, fastest latency
            // and fastest speed.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                val dash = "—"
                if (group == null) {
                    // All nodes of every policy are flattened into one list in policy order.
                    val nodes = policies.flatMap { it.nodes }
                    Stat(T("组数"), policies.size.toString(), c.text, Modifier.weight(1f))
                    // Nodes are deduplicated by id, so a node shared by two policies counts as
                    // available only once; only a positive latency counts.
                    Stat(T("可用"), nodes.distinctBy { it.id }.count { it.latency > 0 }.toString(), c.good, Modifier.weight(1f))
                    // With no positive latency the cell shows the dash.
                    val fastest = nodes.filter { it.latency > 0 }.minOfOrNull { it.latency }
                    Stat(T("最快延迟"), if (fastest != null) "$fastest ms" else dash, latencyColor(fastest), Modifier.weight(1f))
                } else {
                    // Per-group stats are drawn from this group's profiles.
                    val fastestLatency = pagesOfCard.filter { it.latency > 0 }.minOfOrNull { it.latency }
                    // Fastest download is the largest positive speed.
                    val fastestSpeed = pagesOfCard.filter { it.speed > 0L }.maxOfOrNull { it.speed }
                    // "—" until at least one node has been tested: any non-zero latency, negative
                    // included, counts as tested.
                    val anyTested = pagesOfCard.any { it.latency != 0 }
                    Stat(
                        T("可用"), if (anyTested) pagesOfCard.count { it.latency > 0 }.toString() else dash,
                        c.good, Modifier.weight(1f),
                    )
                    // A sort key maps to the group's direction when the group sorts by that key,
                    // and to "" otherwise; a non-empty direction highlights the cell.
                    fun dirOf(key: String) = if (group.sortBy == key) group.sortDir else ""
                    // Tapping the latency cell calls onSortBy with the group and "latency".
                    Stat(
                        T("最快延迟"), if (fastestLatency != null) "$fastestLatency ms" else dash,
                        latencyColor(fastestLatency), Modifier.weight(1f), dirOf("latency"),
                        onArrowToggle = { onSortBy(group, "latency") },
                    )
                    Stat(
                        T("最快下载"), if (fastestSpeed != null) fmtSpeed(fastestSpeed) else dash,
                        c.text, Modifier.weight(1f), dirOf("speed"),
                        onArrowToggle = { onSortBy(group, "speed") },
                    )
                }
            }
            // The progress strip sits below the stats and is visible only while the group is
            // updating, with accent as the indicator colour and accentSoft as the track.
            AnimatedVisibility(isUpdating) {
                LinearProgressIndicator(
                    Modifier.fillMaxWidth().height(3.dp), color = c.accent, trackColor = c.accentSoft,
                )
            }
        }
    }
}

@Composable
private fun CentreNote(message: String) {
    // The note takes the full width, uses the small type in the muted colour, and is centred.
    Text(
        message, Modifier.fillMaxWidth(), color = Nb.c.muted, textAlign = TextAlign.Center,
        maxLines = 1, overflow = TextOverflow.Ellipsis, style = NbType.small,
    )
}

@Composable
private fun PageDots(totalPages: Int, currentPage: Int, modifier: Modifier) {
    val c = Nb.c
    // At most 7 dots are drawn, with the window centred on the current page where possible. For
    // example, 20 pages at page 10 gives start clamp(7, 0, 13) = 7 and dots 7..13; page 1 gives
    // start 0; page 19 gives start 13.
    val visibleStart = if (totalPages <= 7) 0 else (currentPage - 3).coerceIn(0, totalPages - 7)
    val visibleEnd = visibleStart + 7
    Row(modifier, horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        // end never passes totalPages, so fewer than 7 pages draws exactly totalPages dots.
        for (dot in visibleStart until minOf(totalPages, visibleEnd)) {
            val isActive = dot == currentPage
            // With more than 7 pages, the first dot fades when pages lie to its left and the last
            // dot fades when pages lie to its right.
            val isEdgeFade = totalPages > 7 &&
                (dot == visibleStart && visibleStart > 0 || dot == visibleStart + 6 && visibleEnd < totalPages)
            // Dot widths are 14 for the current page, 3 for a faded edge dot and 5 otherwise.
            // Heights are 3 for faded dots and 5 for the rest, so faded dots shrink to a small
            // square. Width and colour are animated per dot.
            val width by animateDpAsState(if (isActive) 14.dp else if (isEdgeFade) 3.dp else 5.dp, Motion.base(), label = "dotw")
            val color by animateColorAsState(
                if (isActive) c.accent else c.muted.copy(alpha = 0.38f), Motion.base(), label = "dotc",
            )
            Box(
                Modifier.padding(horizontal = 2.dp).size(width, if (isEdgeFade) 3.dp else 5.dp)
                    .clip(RoundedCornerShape(3.dp)).background(color),
            )
        }
    }
}

/**
 * A single stat cell: a value over a label. A non-empty [desc] highlights the cell and shows a sort
 * arrow; with an icon and [onClick] an action button is drawn on the right. A non-null
 * [onArrowToggle] makes the entire cell clickable.
 */
@Composable
fun Stat(
    label: String,
    value: String,
    color: Color,
    modifier: Modifier,
    desc: String? = null,
    icon: ImageVector? = null,
    arrowLabel: String = "",
    sorted: Boolean = false,
    // descending defaults to true, which makes an action button enabled unless the caller passes
    // false explicitly.
    descending: Boolean = true,
    onClick: (() -> Unit)? = null,
    onArrowToggle: (() -> Unit)? = null,
) {
    val c = Nb.c
    // An empty desc counts the same as null. Any non-empty text, not only "asc" or "desc",
    // switches on the highlight, border and arrow.
    val hasDesc = !desc.isNullOrEmpty()
    // Unhighlighted cells are filled with the line colour at 0.5 in dark mode and 0.7 otherwise.
    // The background is animated so the highlight fades in and out.
    val background by animateColorAsState(
        if (hasDesc) c.accentSoft else c.line.copy(alpha = if (c.dark) 0.5f else 0.7f), Motion.base(), label = "statbg",
    )
    // The highlight border is 1.5 wide in accent at 0.55, following the same 12 rounded shape as
    // the clip. Vertical padding of 6 is applied after the click area, so the click area includes
    // that padding.
    Box(
        modifier.clip(RoundedCornerShape(12.dp)).background(background)
            .then(if (hasDesc) Modifier.border(1.5.dp, c.accent.copy(alpha = 0.55f), RoundedCornerShape(12.dp)) else Modifier)
            .then(if (onArrowToggle != null) Modifier.clickable(onClick = onArrowToggle) else Modifier)
            .padding(vertical = 6.dp),
    ) {
        // When an icon is present, 30 of padding is reserved so the text column does not run
        // under the action button.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = if (icon != null) 30.dp else 0.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A value equal to the dash is always drawn muted, whatever colour was passed.
            Text(
                value, color = if (value == "—") c.muted else color, fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Monospace, maxLines = 1,
            )
            Text(label, color = c.muted, maxLines = 1, style = NbType.small.copy(fontSize = 10.5.sp))
        }
        // The arrow goes top-start when an action icon occupies the other side, and top-end
        // otherwise. Exactly "desc" draws a down arrow; any other non-empty direction draws an up
        // arrow.
        AnimatedVisibility(
            hasDesc,
            Modifier.align(if (icon != null) Alignment.TopStart else Alignment.TopEnd).padding(horizontal = 6.dp),
            enter = Motion.popIn(),
            exit = Motion.popOut(),
        ) {
            Text(
                if (desc == "desc") "↓" else "↑", color = c.accentInk, fontSize = 10.sp, fontWeight = FontWeight.SemiBold,
            )
        }
        // The action button needs both an icon and onClick; if either is missing, nothing is
        // drawn on the right. It is enabled when sorted or descending is true.
        if (icon != null && onClick != null) {
            val enabled = descending || sorted
            Box(
                Modifier.align(Alignment.CenterEnd).padding(end = 4.dp).size(30.dp).clip(CircleShape)
                    .background(if (sorted) c.accentSoft else Color.Transparent)
                    .clickable(enabled = enabled, onClickLabel = arrowLabel, onClick = onClick),
                contentAlignment = Alignment.Center,
            ) {
                // When sorted is true the close icon replaces the caller's icon and is always
                // tinted accentInk. Otherwise the caller's icon uses accentInk when enabled and
                // muted at 0.5 when disabled.
                AnimatedContent(sorted, transitionSpec = { Motion.popIn() togetherWith Motion.popOut() }, label = "statact") { isUp ->
                    Icon(
                        if (isUp) NbIcons.close else icon, arrowLabel, Modifier.size(16.dp),
                        tint = if (isUp || enabled) c.accentInk else c.muted.copy(alpha = 0.5f),
                    )
                }
            }
        }
    }
}

/** Widens the child by [overlap] on each side while keeping the parent's width. */
private fun Modifier.bleed(overlap: Dp): Modifier = layout { measurable, constraints ->
    // The child is measured at parent width + 2 × overlap, the layout still reports the parent's
    // width and the child's height, and the child is placed half the extra width to the left, so
    // it overflows evenly on both sides.
    val doubleOverlapPx = overlap.roundToPx() * 2
    val paddedWidth = constraints.maxWidth + doubleOverlapPx
    val child = measurable.measure(constraints.copy(minWidth = paddedWidth, maxWidth = paddedWidth))
    layout(constraints.maxWidth, child.height) { child.place(-doubleOverlapPx / 2, 0) }
}

fun groupStartPage(groupCount: Int, selectedIdx: Int): Int {
    // mid is max(groupCount, 1) × 1000, a multiple of the group count, so adding the clamped index
    // keeps floorMod equal to that index. For example, 3 groups with selectedIdx 5 clamp to 2 and
    // give 3002, which GroupCard maps back to group 2. With 0 groups the result is 1000.
    val mid = groupCount.coerceAtLeast(1) * (GROUP_LOOPS / 2)
    return selectedIdx.coerceIn(0, (groupCount - 1).coerceAtLeast(0)) + mid
}

/**
 * A null latency is muted, under 150 is good, 150 to 299 is mid, and 300 or more is slow. For
 * example, 149 is good, 150 is mid and 300 is slow.
 */
@Composable
fun latencyColor(ms: Int?): Color {
    val c: NbColors = Nb.c
    return when {
        ms == null -> c.muted
        ms < 150 -> c.good
        ms < 300 -> c.mid
        else -> c.slow
    }
}
