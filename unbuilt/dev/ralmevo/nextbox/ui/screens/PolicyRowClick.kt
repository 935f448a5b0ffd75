/*
 * Handles a tap on a policy row: during a multi-select it toggles the row's id, otherwise it
 * switches policy in a coroutine, toasts the outcome and reloads policies.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.Selection
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.Callback

internal class PolicyRowClick(
    private val policySel: Selection<Long>,
    private val p: PolicyView,
    private val scope: CoroutineScope,
    private val used: Boolean,
    private val toast: Toaster
) : Callback {
    override fun invoke() {
        // While a selection is active, taps only edit the selection and never switch policy.
        if (policySel.active) {
            policySel.toggle(p.id)
        } else {
            scope.launch {
                // Tapping the policy already in use sends 0, which goes with the
                // back-to-single-node message.
                val target = if (used) 0L else p.id
                // The policy reload below runs whether the switch succeeds or fails.
                Repo.usePolicy(target).onSuccess {
                    toast.ok(
                        if (used) T("已改回单个节点") else T(
                            "已改用分组代理“%s”",
                            p.name
                        )
                    )
                }.onFailure { toast.error(it.message ?: T("切换失败")) }
                // 重新加载分组，刷新使用状态。
                Repo.loadPolicies()
            }
        }
    }
}
