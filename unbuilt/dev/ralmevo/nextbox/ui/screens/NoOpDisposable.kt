/*
 * Returned from a disposable effect when nothing needs releasing on exit.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.DisposableEffectResult

class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {}
}
