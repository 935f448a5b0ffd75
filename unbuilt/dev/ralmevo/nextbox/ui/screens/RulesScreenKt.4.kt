/*
 * Lays out the top of the rules screen: a top bar with a back icon and a pill-shaped test button,
 * then a three-way route mode selector. The selected segment comes from looking settings.routeMode
 * up in modeOptions. A tap maps the index back to its mode key and hands it to setRouteMode in a
 * coroutine on the caller's scope.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Settings
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.Segmented
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.theme.NbColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.ca0
import unnamed.hr0
import unnamed.n2

// Header of the rules screen: top bar with back and test buttons, then the route mode selector.
@Composable
private fun RulesHeader(
    scope: CoroutineScope,
    back: () -> Unit,
    colors: NbColors,
    openTest: () -> Unit,
    settings: Settings,
) {
    TopBar(
        title = T("分流规则"),
        leading = { invokeBarIcon(back) },
        trailing = { invokeTestButton(colors, openTest) },
    )
    // indexOfFirst gives -1 when routeMode matches no key, such as an unknown string, and
    // coerceAtLeast(0) then shows the first option as selected; "rule" gives index 1.
    Segmented(
        options = modeOptions.map { T(it.second) },
        selectedIndex = modeOptions.indexOfFirst { it.first == settings.routeMode }.coerceAtLeast(0),
        onSelect = { selectRouteMode(scope, it) },
        modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 10.dp),
        38.dp,
    )
}

@Composable
private fun invokeBarIcon(onClick: () -> Unit) {
    BarIcon(NbIcons.back, T("返回"), onClick)
}

@Composable
private fun invokeTestButton(colors: NbColors, onClick: () -> Unit) {
    // clip comes before background and clickable so the fill and the tap area both follow the
    // 19.dp corners, which fully round the 38.dp height; the last padding lies inside the tap
    // area, widening it.
    Row(
        Modifier.padding(end = 8.dp).height(38.dp).clip(RoundedCornerShape(19.dp)).background(colors.accentSoft, ca0.e).clickable(onClick = onClick).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = n2.f0,
    ) {
        Icon(NbIcons.search, null, Modifier.size(17.dp), tint = colors.accentInk)
        Text(T("试一试"), color = colors.accentInk, fontSize = 13.5.sp, fontWeight = hr0.Y)
    }
}

// Route mode keys paired with their display labels.
private val modeOptions: List<Pair<String, String>> = listOf(
    "global" to "全局代理",
    "rule" to "规则分流",
    "direct" to "全部直连",
)

private fun selectRouteMode(scope: CoroutineScope, index: Int) {
    // Launching runs setRouteMode as a coroutine rather than inside the click callback; index must
    // lie in 0..2 or the list lookup throws.
    scope.launch { setRouteMode(modeOptions[index].first) }
}

/**
 * Reading value during composition makes the caller recompose when the list changes.
 */
private fun rulesFrom(st: State<List<PolicyView>>): List<PolicyView> = st.value
