/*
 * Gives a lifecycle resume effect a pause-or-dispose result whose callback, run on pause or
 * disposal, does nothing.
 */
package dev.ralmevo.nextbox.ui

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

internal class OnPauseOrDisposeEffect(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {}
}
