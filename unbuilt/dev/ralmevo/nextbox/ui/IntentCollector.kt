package dev.ralmevo.nextbox.ui

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Handles each intent pushed into the flow, turning it into an import, tab switch or connect.
 */
internal class IntentCollector(
    private val intents: MutableStateFlow<Intent?>,
    private val externalImport: MutableState<String?>,
    private val overlay: MutableState<Any?>,
    private val tab: MutableState<Tab>,
    private val activity: ComponentActivity,
    private val notifyGuide: MutableState<Boolean>,
    private val toast: (String) -> Unit,
    private val vpnLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) : FlowCollector<Intent?> {
    override suspend fun emit(value: Intent?) {
        val intent = value ?: return
        // Consume the event.
        intents.value = null
        // A VIEW intent without data imports nothing.
        if (intent.action == Intent.ACTION_VIEW && intent.data != null) {
            externalImport.value = intent.data.toString()
        } else if (intent.action == Intent.ACTION_SEND) {
            // When the SEND intent has no text extra, this sets the pending import to null.
            externalImport.value = intent.getStringExtra(Intent.EXTRA_TEXT)
        }
        // Deep-link via extras: navigate to the Nodes tab, and/or kick off a connect.
        when (intent.getStringExtra("tab")) {
            "nodes" -> { overlay.value = null; tab.value = Tab.Nodes }
        }
        // Checked on its own, so one intent can both import and start a connect.
        if (intent.getBooleanExtra("connect", false)) nextBoxAppConnect(activity, notifyGuide, toast, vpnLauncher, tab)
    }
}
