/*
 * Edits a proxy chain: an ordered list of profile ids that traffic passes through, from this phone
 * to the website. ChainEditorScreen loads all profiles from Repo, keeps the chain as local Compose
 * state, and renders each hop as a draggable card between two Endpoint rows joined by Connector
 * lines. Hops can be added through NodePicker, removed, or reordered by drag. The name can follow
 * the route automatically. Saving or deleting goes back to Repo, and onClose runs only after a
 * success.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.protocolName
import dev.ralmevo.nextbox.ui.BarIcon
import dev.ralmevo.nextbox.ui.FlagText
import dev.ralmevo.nextbox.ui.GlassScreen
import dev.ralmevo.nextbox.ui.LocalBottomInset
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.NbCard
import dev.ralmevo.nextbox.ui.NbField
import dev.ralmevo.nextbox.ui.NbIcons
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.TopBar
import dev.ralmevo.nextbox.ui.dragHandle
import dev.ralmevo.nextbox.ui.dragRow
import dev.ralmevo.nextbox.ui.label
import dev.ralmevo.nextbox.ui.rememberDragState
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.launch

/**
 * id 0 means a new chain. A non-zero exit seeds a new chain with that profile as its only hop, and
 * it is kept last when more hops are added.
 */
@Composable
fun ChainEditorScreen(id: Long, exit: Long = 0L, onClose: () -> Unit) {
  val c = Nb.c
  val toaster = LocalToast.current
  val scope = rememberCoroutineScope()
  val state by Repo.state.collectAsState()
  var all by remember { mutableStateOf<List<Profile>>(emptyList()) }
  var name by remember { mutableStateOf("") }
  var hops by remember { mutableStateOf<List<Long>>(emptyList()) }
  var groupId by remember { mutableStateOf(-1L) }
  var showPicker by remember { mutableStateOf(false) }
  // A new chain has nothing to load, so it renders at once. An existing chain renders only after
  // the profile fetch in the effect below.
  var loaded by remember { mutableStateOf(id == 0L) }
  val drag = rememberDragState()
  // Runs again only when id changes. loaded is set even if Repo.profile returns null, so a missing
  // profile shows an empty editor.
  LaunchedEffect(id) {
    all = Repo.allProfiles()
    if (id != 0L) {
      Repo.profile(id)?.let { p -> name = p.name; hops = p.chain; groupId = p.groupId }
      loaded = true
    } else {
      if (exit != 0L) hops = listOf(exit)
      // A new chain joins the current group only when that group is not a subscription; otherwise
      // groupId stays -1.
      groupId = state.groups.firstOrNull { g -> g.id == state.currentGroupId && g.isSubscription.not() }?.id ?: -1L
    }
  }
  val byId = all.associateBy { p -> p.id }
  // 名称未手动改过时，自动随流量路线更新
  var autoName by remember { mutableStateOf(id == 0L) }
  // Re-runs whenever hops or the profile list change. With hops [A, B, C] the name becomes "A → B
  // → C". Fewer than two hops leave the name untouched. Any typing in the name field turns
  // autoName off for good.
  LaunchedEffect(hops, all) {
    if (autoName && hops.size >= 2) name = hops.mapNotNull { h -> byId[h]?.name }.joinToString(" → ")
  }

  GlassScreen(
    topBar = {
      TopBar(title = T(if (id == 0L) "新建链式代理" else "编辑链式代理"),
        leading = { BarIcon(NbIcons.back, T("返回"), onClose) },
        actions = {
          if (id != 0L) BarIcon(NbIcons.trash, T("删除"), {
            // The screen closes only if the delete succeeds. A failure leaves it open with no
            // message.
            scope.launch { Repo.deleteProfiles(listOf(id)).onSuccess { onClose() } }
          }, c.bad)
        })
    }
  ) { pad ->
    if (loaded.not()) return@GlassScreen
    // Bottom padding adds LocalBottomInset so the save button clears any overlay at the bottom.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
      .padding(start = 16.dp, top = pad.calculateTopPadding() + 4.dp, end = 16.dp, bottom = LocalBottomInset.current + 24.dp),
      verticalArrangement = Arrangement.spacedBy(14.dp)) {
      NbField(value = name, onValueChange = { it -> name = it; autoName = false }, modifier = Modifier.fillMaxWidth(),
        label = { Text(T("名称")) }, singleLine = true)
      Text(T("流量从上往下依次经过这些节点，网站看到的是最后一个节点的 IP。需要 2 到 8 个节点，按住右边的把手拖动调整顺序。"), modifier = Modifier.padding(horizontal = 4.dp), color = c.muted, style = NbType.small)

      Column {
        Endpoint(icon = NbIcons.phone, title = T("这台手机"))
        // key(h) ties each card's composition and drag state to the profile id, not to the
        // position, so it survives reordering. The picker never offers ids already in hops, so
        // adding cannot create duplicate keys.
        hops.forEachIndexed { i, h ->
          key(h) {
            Connector()
            // p is null when a stored hop's profile no longer exists. The card then shows a
            // warning label in the bad colour and no protocol line.
            val p = byId[h]
            NbCard(Modifier.dragRow(drag, h), padding = PaddingValues(start = 8.dp, top = 6.dp, end = 4.dp, bottom = 6.dp), radius = 18.dp) {
              Row(verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(30.dp).clip(CircleShape).background(c.accentSoft), contentAlignment = Alignment.Center) {
                  Text("${i + 1}", color = c.accentInk, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
                  // With a single hop, i == 0 wins, so it is labelled as the entrance rather than
                  // the exit.
                  val role = if (i == 0) T("入口") else if (i == hops.size - 1) T("出口") else T("中转")
                  Text(role, color = c.muted, style = NbType.small.copy(fontSize = 11.sp))
                  FlagText(p?.label ?: T("节点已不存在"), color = if (p == null) c.bad else c.text, style = NbType.body,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                  if (p != null) Text(protocolName(p.type), color = c.muted, style = NbType.small)
                }
                // Removes by position, not by value.
                IconButton(onClick = { hops = hops.filterIndexed { index, _ -> index != i } }) {
                  Icon(NbIcons.close, contentDescription = T("移除"), modifier = Modifier.size(16.dp), tint = c.muted)
                }
                // Moves the dragged item with removeAt(from) followed by add(to, …). For example,
                // [A, B, C] with from 0 and to 2 becomes [B, C] and then [B, C, A].
                Box(modifier = Modifier.size(44.dp).dragHandle(drag, h, hops, 14.dp) { from, to ->
                  hops = hops.toMutableList().apply { add(to, removeAt(from)) }
                }, contentAlignment = Alignment.Center) {
                  Icon(NbIcons.grip, contentDescription = T("拖动调整顺序"),
                    tint = if (drag.key == h) c.accentInk else c.muted.copy(alpha = 0.7f), modifier = Modifier.size(20.dp))
                }
              }
            }
          }
        }
        // Hides the add row once the chain reaches eight hops, the stated maximum.
        if (hops.size < 8) {
          Connector()
          Row(modifier = Modifier.fillMaxWidth().height(50.dp).clip(RoundedCornerShape(18.dp))
            .border(1.5.dp, c.line, RoundedCornerShape(18.dp)).clickable { showPicker = true },
            horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            Icon(NbIcons.plus, null, modifier = Modifier.size(18.dp), tint = c.accentInk)
            Text(T("添加节点"), modifier = Modifier.padding(start = 8.dp), color = c.accentInk)
          }
        }
        Connector()
        // Names the last hop, because the website sees that node's IP. "?" appears when the last
        // profile is missing.
        Endpoint(icon = NbIcons.globe, title = if (hops.isEmpty()) T("网站") else T("网站看到：%s 的 IP", byId[hops.last()]?.label ?: "?"))
      }
      // Saving needs at least two hops. A Repo failure shows its message, or a generic one if the
      // message is null.
      NbButton(T("保存"), {
        scope.launch {
          Repo.saveChain(id, groupId, name, hops)
            .onSuccess { toaster.ok(T("已保存链式代理")); onClose() }
            .onFailure { e -> toaster.error(e.message ?: T("保存失败")) }
        }
      }, Modifier.fillMaxWidth().height(50.dp), enabled = hops.size >= 2)
    }
  }

  // Candidates exclude chains and hops already present, and limit keeps the total at eight or
  // fewer. If the preset exit is still last, picks go before it: [A, X] plus [B, C] becomes [A, B,
  // C, X]. Otherwise picks are appended.
  if (showPicker) {
    NodePicker(all.filter { p -> p.isChain.not() && hops.contains(p.id).not() }, T("选择节点"),
      multi = true, limit = 8 - hops.size, onDismiss = { showPicker = false },
      onPick = { picked ->
        showPicker = false
        // 出口节点保持在最后
        hops = if (exit != 0L && hops.lastOrNull() == exit) hops.dropLast(1) + picked + exit else hops + picked
      })
  }
}

/**
 * Short vertical accent line drawn between consecutive rows of the route.
 */
@Composable private fun Connector() { Box(modifier = Modifier.padding(start = 21.dp).width(2.dp).height(14.dp).background(Nb.c.accent.copy(alpha = 0.45f))) }

/**
 * Plain row for a route end, used for the phone at the top and the website at the bottom.
 */
@Composable private fun Endpoint(icon: ImageVector, title: String) {
  Row(modifier = Modifier.padding(start = 12.dp).height(36.dp), verticalAlignment = Alignment.CenterVertically) {
    Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = Nb.c.muted)
    Text(title, modifier = Modifier.padding(start = 12.dp), color = Nb.c.muted, style = NbType.small)
  }
}
