/*
 * The progress toast comes before Repo.addWarp; its Result then drives either a success toast with
 * an immediate group switch, or an error toast.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

/** 注册 Cloudflare WARP 并生成节点，成功后切到该节点所在的组。 */
internal suspend fun registerWarp(toast: Toaster) {
    toast(T("正在向 Cloudflare 注册…"))
    Repo.addWarp()
        .onSuccess { p -> toast.ok(T("已生成 WARP 节点：%s", p.name)); Repo.selectGroupNow(p.groupId) }
        .onFailure { e -> toast.error(e.message ?: T("生成失败")) }
}
