/*
 * Disposal result for an effect that owns a connected command client.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import dev.ralmevo.nextbox.libbox.CommandClient

// Clears the remembered client and disconnects it when the effect leaves.
class ClientDisposable(
    thisDisposableEffect: DisposableEffectScope,
    private val clientDelegate: MutableState<CommandClient?>,
    private val cl: CommandClient,
) : DisposableEffectResult {
    override fun dispose() {
        clientDelegate.value = null
        // The state is cleared first, so it is already null even if disconnect throws, and
        // runCatching swallows any failure.
        runCatching { cl.disconnect() }
    }
}
