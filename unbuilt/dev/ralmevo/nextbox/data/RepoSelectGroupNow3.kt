/*
 * Thin suspend wrapper that passes the id straight to Repo.selectGroup.
 */
package dev.ralmevo.nextbox.data

/** 切换到指定分组。 */
internal suspend fun selectGroupNow3(id: Long) {
    Repo.selectGroup(id)
}
