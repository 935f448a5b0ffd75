package dev.ralmevo.nextbox.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import android.content.Intent
import androidx.compose.runtime.MutableState

/**
 * Captures the connect arguments so nextBoxAppConnect can be passed around as a plain () -> Unit
 * callback.
 */
internal class ConnectAction(
    private val activity: ComponentActivity,
    private val notifyGuide: MutableState<Boolean>,
    private val toast: (String) -> Unit,
    private val vpnLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val tab: MutableState<Tab>,
) : () -> Unit {
    override fun invoke() { nextBoxAppConnect(activity, notifyGuide, toast, vpnLauncher, tab) }
}
