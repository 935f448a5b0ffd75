package dev.ralmevo.nextbox.data

/** 变更前构建配置，失败返回 null。 */
internal fun reloadIfConfigChangesBefore1() =
    runCatching { Repo.buildConfig() }.getOrNull()
