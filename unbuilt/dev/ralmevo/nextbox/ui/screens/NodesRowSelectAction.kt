/*
 * Turns a node-row tap into exactly one outcome, checked in this order: toggle the node in
 * multi-select mode, show a toast for a subscription info entry, or launch a coroutine that opens
 * the node's detail.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 节点行点击：多选模式下切换该节点的选中状态；订阅信息条目只提示；
 * 其余情况在 [scope] 中启动协程处理该节点。
 */
class NodesRowSelectAction(
    private val sel: Set<Long>?,
    private val p: Profile,
    private val toast: Toaster,
    private val scope: CoroutineScope,
    private val picked: MutableState<Set<Long>?>,
) : (() -> Unit) {

    override fun invoke() {
        if (sel != null) {
            // A non-null sel means multi-select is on, and it takes priority, so info entries can
            // also be toggled; for example, id 5 in {5, 7} yields {7}.
            setPicked(picked, if (p.id in sel) sel - p.id else sel + p.id)
        } else if (p.info) {
            toast(T("\u201c%s\u201d是订阅里的信息条目，不是节点", p.name))
        } else {
            scope.launch { dev.ralmevo.nextbox.ui.OpenNodeDetail(p) }
        }
    }
}
