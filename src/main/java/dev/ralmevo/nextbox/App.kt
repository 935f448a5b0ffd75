/*
 * Initializes process-wide state when the app starts. It stores the instance for static access,
 * then sets up crash logging, Prefs and Repo, and applies the saved language. Subscription
 * refresh, the update check and the installed-apps preload are staggered on Repo.scope (4 s, 6 s,
 * 8 s) so they run after startup. Libbox is then configured with directories under the app's
 * private storage. The companion's lazy system-service accessors depend on app being assigned
 * first.
 */
package dev.ralmevo.nextbox

import android.app.Application
import android.app.NotificationManager
import android.content.ClipboardManager
import android.net.ConnectivityManager
import android.util.Log
import dev.ralmevo.nextbox.bg.Notifier
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Updater
import dev.ralmevo.nextbox.libbox.Libbox
import dev.ralmevo.nextbox.libbox.SetupOptions
import dev.ralmevo.nextbox.ui.Lang
import dev.ralmevo.nextbox.ui.screens.InstalledApps
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Must come first: App.app and every lazy accessor below throw or fail if read before this
        // assignment.
        app = this
        CrashLog.INSTANCE.install()
        Prefs.init(this)
        Repo.init(this)
        // Reads Prefs.language, so it runs only after Prefs.init.
        Lang.apply(Prefs.language.value)
        // 启动时静默拉一次订阅。短延迟、后台跑。
        Repo.scope.launch {
            delay(4000)
            Repo.autoUpdateSubscriptions()
        }
        // 预热已装应用列表,失败忽略。稍延迟,让出启动资源。
        Repo.scope.launch {
            delay(8000)
            runCatching { InstalledApps.load(this@App) }
        }
        // 自动检查客户端更新。
        Repo.scope.launch { delay(6000); Updater.autoCheck() }
        Updater.watch()
        // A libbox setup failure is only logged, so startup still reaches channel creation.
        runCatching { setupLibbox() }
            .onFailure { Log.e("NextBox", "setup libbox", it) }
        Notifier.createChannel(this)
    }

    private fun setupLibbox() {
        // mkdirs is a no-op when the directory already exists.
        val work = File(filesDir, "work").apply { mkdirs() }
        val opts = SetupOptions().apply {
            basePath = filesDir.path
            workingPath = work.path
            tempPath = cacheDir.path
            fixAndroidStack = false
            logMaxLines = 1000
            debug = false
            crashReportSource = "NextBox"
            appVersion = "20404"
            appMarketingVersion = "2.4.4"
        }
        Libbox.setup(opts)
        // libbox 错误信息及运行日志的本地化语言;失败忽略。
        runCatching {
            Libbox.setLocale("zh-CN")
        }
    }

    companion object {
        lateinit var app: App
            private set

        /**
         * Resolved once on first access, which must happen after onCreate has set app.
         */
        val clipboard by lazy {
            app.getSystemService(ClipboardManager::class.java)
        }

        val notifications by lazy {
            app.getSystemService(NotificationManager::class.java)
        }

        val connectivity by lazy {
            app.getSystemService(ConnectivityManager::class.java)
        }
    }
}
