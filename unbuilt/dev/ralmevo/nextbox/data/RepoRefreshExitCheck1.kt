package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.ui.T

/** 检测出口；失败时返回带错误信息的 [ExitInfo]。 */
internal suspend fun refreshExitCheck1(): ExitInfo? =
    Repo.checkExit().fold(
        onSuccess = { it },
        onFailure = { e -> ExitInfo(latency = -1, error = e.message ?: T("检测失败")) },
    )
