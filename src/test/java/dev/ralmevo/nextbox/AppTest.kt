/*
 * The app's start and its data layer, through App, Repo and Updater as the app joins them, on
 * the core and engine stand-ins; imports, subscriptions, updates and the crash report that work are
 * tested from the screens.
 */
package dev.ralmevo.nextbox

import androidx.test.core.app.ApplicationProvider
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Updater
import dev.ralmevo.nextbox.ui.Lang
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Before fun local() = localOnly()

    @Test fun starts() {
        val app = ApplicationProvider.getApplicationContext<App>()
        assertTrue(File(app.filesDir, "data/state.json").exists())
        assertEquals(1, Repo.state.value.groups.size)
        assertEquals("en", Lang.current) // Prefs' "auto" on an English system
        assertNotNull(App.notifications.getNotificationChannel("service"))
    }

    @Test fun refusesSubscriptionWithoutLinks() = runBlocking {
        val server = serve { "没有链接" }
        try {
            assertTrue(Repo.addSubscription("空", server.url).isFailure)
            assertTrue(Repo.state.value.groups.none { it.name == "空" })
        } finally {
            server.stop(0)
        }
    }

    @Test fun noUpdateForTheRunningVersion() = runBlocking {
        val server = serve { """{"tag_name":"v${BuildConfig.VERSION_NAME}","body":"说明"}""" }
        System.setProperty("nextbox.updateUrl", server.url)
        try {
            assertNull(Updater.check(true).getOrThrow())
        } finally {
            server.stop(0)
        }
    }
}
