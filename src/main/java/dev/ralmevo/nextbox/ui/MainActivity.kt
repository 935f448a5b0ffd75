/*
 * The launcher activity: draws edge to edge, themes the content from the stored settings and hands
 * every intent it receives (launch, notification tap, shared text, link) to NextBoxApp.
 */
package dev.ralmevo.nextbox.ui

import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.ui.theme.NextBoxTheme
import kotlinx.coroutines.flow.MutableStateFlow

class MainActivity : ComponentActivity() {
    companion object {
        const val EXTRA_CONNECT = "connect"
        const val EXTRA_TAB = "tab"
    }

    /**
     * Holds the intent that NextBoxApp receives. It is set in onCreate and handed each later
     * intent in onNewIntent; NextBoxApp consumes it by setting it back to null.
     */
    private val intents = MutableStateFlow<Intent?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window is configured before super.onCreate.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // A recreated activity (rotation) gets its launch intent again: it was handled already.
        if (savedInstanceState == null) intents.value = intent
        setContent {
            // Theme and accent are read from repository state, so a settings change recomposes
            // with the new values; the second accent only counts for the "duo" style.
            val state by Repo.state.collectAsState()
            val s = state.settings
            // Settings' "hide from recents" applies to this app's tasks as soon as it changes.
            val hide by Prefs.hideRecents.collectAsState()
            LaunchedEffect(hide) { getSystemService(ActivityManager::class.java).appTasks.forEach { it.setExcludeFromRecents(hide) } }
            NextBoxTheme(s.theme, s.accentColor, s.accentColor2.takeIf { s.themeStyle == "duo" }) {
                NextBoxApp(intents)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later intents go to the same state, so the running UI receives them without recreating
        // the activity.
        intents.value = intent
    }
}
