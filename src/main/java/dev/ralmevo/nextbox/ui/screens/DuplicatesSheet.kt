/*
 * Shows a sheet that asks Repo for sets of duplicate profiles, shows each set with the profile it
 * keeps and the ones it drops, and deletes all the dropped ones in one action. DuplicatesSheet
 * starts the lookup once, reads group names and subscription flags from Repo.state, and draws one
 * of three states: searching, nothing found, or the list with a delete button. DupRow draws a
 * single profile line, styled by whether the profile is kept or dropped. Deletion runs in the
 * sheet's coroutine scope, and the busy flag keeps the button disabled until Repo.deleteDuplicates
 * returns.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.DupSet
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.protocolName
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.FlagText
import dev.ralmevo.nextbox.ui.LocalToast
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.label
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType
import kotlinx.coroutines.launch

/** 重复节点清理：找出连接参数完全一样的节点，每组保留一个、其余删掉。 */
@Composable
fun DuplicatesSheet(onDismiss: () -> Unit) {
    val c = Nb.c
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()
    val state by Repo.state.collectAsState()
    // Stays null until the lookup finishes. Null means still searching and an empty list means
    // there is nothing to clean. The message and both buttons branch on this difference.
    var sets by remember { mutableStateOf<List<DupSet>?>(null) }
    // Disables the delete button while a deletion is in progress, so a second tap cannot start
    // another one.
    var busy by remember { mutableStateOf(false) }
    // Keyed on Unit, so the lookup runs once when the sheet enters composition. It is not repeated
    // on recomposition, even when Repo.state changes.
    LaunchedEffect(Unit) { sets = Repo.findDuplicates() }
    // Lets each row find its group's display name and lets the subscription check look groups up
    // by id. An unknown id gives null, which falls back to an empty name or a false check.
    val groups = state.groups.associateBy { it.id }
    // Counts only dropped profiles. For example, two sets dropping 2 and 1 give 3. The count feeds
    // both the summary text and the delete button label.
    val totalDrop = (sets ?: emptyList()).sumOf { it.drop.size }
    // 要删的节点里有来自其他订阅分组的：下次更新订阅时会重新出现
    val anyRunning = (sets ?: emptyList()).any { set ->
        set.drop.any { p -> groups[p.groupId]?.isSubscription == true && p.groupId != set.keep.groupId }
    }

    NbSheet(
        onDismiss = onDismiss,
        flat = false
    ) {
            Text(T("删除重复节点"), style = NbType.big, color = c.text, modifier = Modifier.padding(bottom = 10.dp))

            // Null is tested first, so the later sets!! calls only run once the list exists.
            when {
                sets == null -> Text(T("正在查找…"), style = NbType.small, color = c.muted, modifier = Modifier.padding(vertical = 16.dp))
                sets!!.isEmpty() -> {
                    Text(T("没有重复的节点"), style = NbType.bodyBold, color = c.text)
                    Text(T("所有分组里的节点都各不相同。"), style = NbType.small, color = c.muted, modifier = Modifier.padding(top = 4.dp, bottom = 8.dp))
                }
                else -> {
                    Text(
                        T("找到 %d 个重复节点：服务器、端口、密码等连接参数完全一样，只是名字不同。每组保留一个，其余删除。", totalDrop),
                        style = NbType.small.copy(fontSize = 13.5.sp), color = c.text
                    )
                    // The height cap from sheetListHeight(0.45f, 420.dp) makes a long result
                    // scroll inside this box instead of pushing the buttons off the sheet.
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(top = 12.dp)
                            .heightIn(max = sheetListHeight(0.45f, 420.dp))
                    ) {
                        LazyColumn(
                            modifier = Modifier.staysInSheet(),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Items are keyed by the kept profile's id, so two sets sharing a
                            // keeper id would clash in LazyColumn. Each card lists the keeper
                            // first, then every dropped profile under a divider.
                            items(sets!!, key = { it.keep.id }) { set ->
                                Column(
                                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                                        .border(1.dp, c.line, RoundedCornerShape(14.dp))
                                ) {
                                    // A running keeper gets the in-use pill instead of the keep
                                    // pill. Both are drawn in the keep style.
                                    DupRow(set.keep, T(if (set.running) "正在使用" else "保留"), true, groups[set.keep.groupId]?.displayName ?: "")
                                    for (p in set.drop) {
                                        HorizontalDivider(thickness = 1.dp, color = c.line)
                                        DupRow(p, T("删除"), false, groups[p.groupId]?.displayName ?: "")
                                    }
                                }
                            }
                        }
                    }
                    Text(
                        T("正在使用的节点不会被删除；分组代理和链式代理里用到被删节点的，会自动改用保留的那个。"),
                        style = NbType.small, color = c.muted, modifier = Modifier.padding(top = 10.dp)
                    )
                    // This note appears only when some dropped profile comes from a subscription
                    // group other than its keeper's group.
                    if (anyRunning) {
                        Text(
                            T("订阅里的节点在下次更新订阅时会重新出现。同一个订阅里的重复节点，更新时会自动去掉。"),
                            style = NbType.small, color = c.mid, modifier = Modifier.padding(top = 6.dp)
                        )
                    }
                }
            }

            Row(modifier = Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The label reads cancel while there is something to delete and close otherwise.
                NbButton(
                    T(if (!sets.isNullOrEmpty()) "取消" else "关闭"),
                    onDismiss,
                    Modifier.weight(1f).height(48.dp),
                    BtnKind.Secondary,
                )
                // The button is shown only when at least one set exists, so it never offers to
                // delete zero profiles.
                if (!sets.isNullOrEmpty()) NbButton(
                    T("删除 %d 个", totalDrop),
                    {
                        // Set before the coroutine starts, so the button is already disabled on
                        // the recomposition right after the tap.
                        busy = true
                        scope.launch {
                            // On success, the returned count goes into the toast through toInt and
                            // the sheet closes. On failure, the exception message, or a generic
                            // text when it has none, is toasted and the sheet stays open.
                            Repo.deleteDuplicates()
                                .onSuccess {
                                    toast.ok(T("已删除 %d 个重复节点", it.toInt()))
                                    onDismiss()
                                }
                                .onFailure { toast.error(it.message ?: T("删除失败")) }
                            // Cleared after either outcome, so the button is enabled again
                            // whenever the sheet is still showing.
                            busy = false
                        }
                    },
                    Modifier.weight(2f).height(48.dp),
                    enabled = !busy
                )
            }
    }
}

/** 一行节点：左侧标签（保留/删除），右侧节点名与所在分组。 */
@Composable
private fun DupRow(p: Profile, pill: String, keep: Boolean, group: String) {
    val c = Nb.c
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The pill's text and its 12% alpha background use the good colour for kept rows and the
        // bad colour for dropped ones.
        Text(
            pill,
            fontSize = 11.sp, fontWeight = FontWeight.ExtraBold,
            color = if (keep) c.good else c.bad,
            modifier = Modifier.clip(RoundedCornerShape(6.dp))
                .background((if (keep) c.good else c.bad).copy(alpha = 0.12f))
                .padding(horizontal = 7.dp, vertical = 2.dp)
        )
        Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
            // Dropped names are muted and struck through. Every name is cut to one line with an
            // ellipsis so rows keep their height.
            FlagText(
                p.label,
                color = if (keep) c.text else c.muted,
                style = NbType.body.copy(fontSize = 14.sp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textDecoration = if (keep) null else TextDecoration.LineThrough
            )
            // 保留的那个额外标出协议
            Text(
                (if (keep) protocolName(p.type) + " · " else "") + group,
                style = NbType.small.copy(fontSize = 11.5.sp), color = c.muted,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
        }
    }
}
