/*
 * Saves the existing rules with every scene whose id matches given the new enabled flag; with no
 * match, scenes are saved unchanged.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Scene
import dev.ralmevo.nextbox.data.Settings

private suspend fun saveRulesWithSceneEnabled(settings: Settings, sceneId: String, enabled: Boolean) {
    Repo.saveRules(
        settings.rules,
        settings.scenes.map { scene ->
            if (scene.id == sceneId) scene.copy(enabled = enabled) else scene
        },
    )
}
