package dev.ralmevo.nextbox.data

/** 变更后构建配置，失败返回 null。 */
internal fun reloadIfConfigChangesAfter1() =
    runCatching { Repo.buildConfig() }.getOrNull()
