/*
 * The app's start and its data layer, through App, Repo, Updater and CrashLog as the app joins
 * them, on the core and engine stand-ins.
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

    @Test fun importsShareLinks() = runBlocking {
        assertTrue(Repo.importText("trojan://pw@127.0.0.1:443#甲\nss://YWVzLTEyOC1nY206cHc@127.0.0.1:8388#乙").isSuccess)
        assertEquals(listOf("甲", "乙"), Repo.profiles.value.map { it.name })
    }

    @Test fun addsSubscription() = runBlocking {
        var body = "trojan://pw@127.0.0.1:443#丙\n"
        val server = serve { body }
        try {
            assertTrue(Repo.addSubscription("订阅", server.url).isSuccess)
            val group = Repo.state.value.groups.single { it.name == "订阅" }
            assertEquals(listOf("丙"), Repo.allNodes.value.filter { it.groupId == group.id }.map { it.name })
            body = "没有链接"
            assertTrue(Repo.addSubscription("空", server.url).isFailure)
        } finally {
            server.stop(0)
        }
    }

    @Test fun findsNewerRelease() = runBlocking {
        var tag = "v9.0.0"
        val server = serve { """{"tag_name":"$tag","body":"说明"}""" }
        System.setProperty("nextbox.updateUrl", server.url)
        try {
            assertEquals("v9.0.0", Updater.check(true).getOrThrow()?.version)
            tag = "v" + BuildConfig.VERSION_NAME
            assertNull(Updater.check(true).getOrThrow())
        } finally {
            server.stop(0)
        }
    }

    @Test fun writesCrash() {
        Thread { throw IllegalStateException("崩溃测试") }.apply { start(); join() }
        assertTrue(CrashLog.INSTANCE.pending()!!.contains("崩溃测试"))
    }
}
