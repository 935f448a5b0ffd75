/*
 * Builds the unlock-check sheet for one profile and the result tags on its rows. UnlockSheet reads
 * the profile list and the set of running ids from Repo and finds the profile by id. It then
 * passes both into the sheet content. The content lays out a title, a last-check line, one row per
 * service from Repo.unlockServices, and a button row. Each row looks up the profile's result
 * for its service and animates a tag keyed by that state, drawn with unlockLabel. The re-check
 * button passes the id to Repo.checkUnlock.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.UnlockResult
import dev.ralmevo.nextbox.ui.BtnKind
import dev.ralmevo.nextbox.ui.Motion
import dev.ralmevo.nextbox.ui.NbButton
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.fmtAgo
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbType

/**
 * Unlock-check sheet for the profile with [id]: one result row per unlock service, a re-check
 * button and a close button. Rows show a spinner while a check for the profile runs; nothing is
 * shown when no such profile exists.
 */
@Composable
fun UnlockSheet(id: Long, onClose: () -> Unit) {
    val c = Nb.c
    val profiles by Repo.allNodes.collectAsState()
    val runningSet by Repo.unlockRun.collectAsState()
    // Linear search that takes the first profile whose id matches. Duplicate ids after the first
    // are ignored.
    val profile = profiles.firstOrNull { it.id == id } ?: return
    // True only when this profile's id is in the running set. Other profiles' checks do not show
    // spinners in these rows.
    val running = id in runningSet
    NbSheet(onClose) {
        Text(T("%s · 解锁检测", profile.name), color = c.text, maxLines = 2, style = NbType.big)
        // An unlockAt of 0 means no check has been recorded. Any other value is shown as elapsed
        // time through fmtAgo.
        val last = if (profile.unlockAt != 0L) {
            T("%s检测 · 结果仅供参考，服务会调整检测方式", fmtAgo(profile.unlockAt))
        } else T("还没有检测过")
        Text(last, Modifier.padding(top = 4.dp, bottom = 10.dp), color = c.muted, style = NbType.small)
        // Each service is a pair: first is the key matched against results, and second is the
        // name shown in the row.
        Repo.unlockServices.forEachIndexed { i, (service, serviceName) ->
            // A divider goes above every row except the first.
            if (i > 0) HorizontalDivider(thickness = 0.5.dp, color = c.line)
            Row(Modifier.fillMaxWidth().heightIn(min = 46.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(serviceName, Modifier.weight(1f), color = c.text, style = NbType.bodyBold)
                // Takes the first result whose service equals this row's key. A null unlock list,
                // or no match, leaves result null, and the tag shows a dash.
                val result = profile.unlock?.firstOrNull { it.service == service }
                // "wait" shows a spinner; otherwise the key changes with the result so the tag animates
                val stateKey = if (running) "wait"
                else if (result != null) result.status + result.region + result.note else "-"
                // The tag swap fades the new state in and the old one out.
                AnimatedContent(stateKey, transitionSpec = { Motion.fadeIn() togetherWith Motion.fadeOut() }, label = "unlock") { s ->
                    // "wait" is checked before the result, so a running check always shows the
                    // spinner, even when an older result exists.
                    if (s == "wait") {
                        CircularProgressIndicator(Modifier.size(16.dp), c.accent, 2.dp)
                    } else if (result == null) {
                        Text("—", color = c.muted)
                    } else {
                        val (label, color) = unlockLabel(result)
                        // The background is the label color at 0.12 alpha, and the text uses the
                        // full label color.
                        Text(
                            label,
                            Modifier.clip(RoundedCornerShape(10.dp)).background(color.copy(alpha = 0.12f))
                                .padding(horizontal = 10.dp, vertical = 3.dp),
                            color = color, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
                        )
                    }
                }
            }
        }
        // The button row spans the full width, 16 below the rows, with a spacing of 10 between
        // the two equally weighted buttons.
        Row(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The label switches to the in-progress text while this profile is running. The
            // button is enabled only when the running set is empty: a check on any profile, not
            // just this one, affects it.
            NbButton(
                T(if (running) "检测中…" else "重新检测"), { Repo.checkUnlock(listOf(id)) }, Modifier.weight(1f),
                kind = BtnKind.Secondary, enabled = runningSet.isEmpty(),
            )
            // The close button runs the sheet's own callback directly.
            NbButton(T("好的"), onClose, Modifier.weight(1f))
        }
    }
}

/**
 * (label, color) for an unlock result: "可用" and the partial labels carry the region, "不可用"
 * does not, and any other status shows "检测失败".
 */
@Composable
fun unlockLabel(r: UnlockResult): Pair<String, Color> {
    val c = Nb.c
    // The region suffix is added only when the region is non-empty.
    val region = if (r.region.isNotEmpty()) " · " + r.region else ""
    return when (r.status) {
        "yes" -> T("可用") + region to c.good
        "no" -> T("不可用") to c.bad
        // Within "partial", a note of exactly "originals" selects "仅自制剧". Any other note gives
        // "部分可用".
        "partial" -> T(if (r.note == "originals") "仅自制剧" else "部分可用") + region to c.mid
        // Reached for every status other than "yes", "no" or "partial", including an empty one.
        else -> T("检测失败") to c.muted
    }
}
