/*
 * Persists one scene's enabled flag by writing back all rules and the updated scene list.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Settings

/** 按卡片切换场景开关并立即存盘。 */
suspend fun setSceneEnabled(s: Settings, id: String, v: Boolean) {
    // An id that matches no scene changes nothing, but the save still runs.
    Repo.saveRules(
        s.rules,
        s.scenes.map { if (it.id == id) it.copy(enabled = v) else it },
    )
}
