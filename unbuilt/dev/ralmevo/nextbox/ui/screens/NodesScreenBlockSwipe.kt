/*
 * When its effect is disposed, it clears PageSwipe.blocked back to false.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import dev.ralmevo.nextbox.ui.PageSwipe

class NodesScreenBlockSwipe : DisposableEffectResult {
    override fun dispose() { PageSwipe.blocked = false } }
