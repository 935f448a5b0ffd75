/*
 * The foreground notification of the running box: node, speed and usage lines as Prefs asks, and
 * the actions stop, switch node and bypass toggle, handled by ActionReceiver and MainActivity.
 * Also the channel App creates and the notice posted after an app update.
 */
package dev.ralmevo.nextbox.bg

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.SystemClock
import androidx.compose.ui.graphics.toArgb
import androidx.core.app.NotificationCompat
import dev.ralmevo.nextbox.App
import dev.ralmevo.nextbox.BuildConfig
import dev.ralmevo.nextbox.R
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.UsageReport
import dev.ralmevo.nextbox.ui.MainActivity
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.fmtBytes
import dev.ralmevo.nextbox.ui.fmtSpeed
import dev.ralmevo.nextbox.ui.theme.parseHex

/** 前台常驻通知：连接状态 + 速度/流量展示 + 快速操作。 */
class Notifier(private val service: Service, private val isVpn: Boolean) {
    /**
     * Set by startForeground and cleared by stop; while it is false, update posts nothing, so a
     * late update cannot bring back a removed notification.
     */
    private var shown = false

    companion object {
        private const val CHANNEL = "service"
        /**
         * The running notification keeps ID 1, and the update notice uses 2, so one never replaces
         * the other.
         */
        private const val ID = 1
        private const val UPDATED = 2

        /**
         * The channel must exist before any builder here posts to CHANNEL; it is low importance
         * and shows no launcher badge.
         */
        fun createChannel(context: Context) {
            val channel = NotificationChannel(
                CHANNEL, T("连接状态"), NotificationManager.IMPORTANCE_LOW,
            )
            channel.description = T("常驻通知：实时网速、流量统计和快捷操作")
            channel.setShowBadge(false)
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }

        fun permitted(): Boolean = App.notifications.areNotificationsEnabled()

        /**
         * After the app was replaced by a newer version: says which version runs now, with the
         * notes kept for it; a tap opens the app.
         */
        fun updated(context: Context) {
            // If the user has turned notifications off, the notice is skipped without error.
            if (!permitted()) return
            // Request code 5 keeps this PendingIntent apart from codes 1 to 4, which the running
            // notification uses for the same activity or receiver.
            val open = PendingIntent.getActivity(
                context, 5, Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            // When no notes are stored, a fixed line saying nodes and settings were kept is shown
            // instead.
            val notes = Prefs.updateNotes.ifEmpty { T("升级成功，节点和设置都已保留。") }
            val n = NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_paw)
                .setContentTitle(T("已更新到 %s", BuildConfig.VERSION_NAME))
                .setContentText(notes)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notes))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build()
            App.notifications.notify(UPDATED, n)
        }
    }

    /**
     * Rebuilt on every call, so the accent colour and the bypass label always follow the current
     * settings; startForeground and update both post its result under ID.
     */
    private fun builder(title: String, text: String, bigText: String?): NotificationCompat.Builder {
        val proxy = Prefs.bypassCn.value
        return NotificationCompat.Builder(service, CHANNEL).apply {
            setSmallIcon(R.drawable.ic_stat_paw)
            setColor(parseHex(Repo.state.value.settings.accentColor).toArgb())
            setContentTitle(title)
            setContentText(text)
            // A null style drops any expanded text left from an earlier post.
            setStyle(if (bigText != null) NotificationCompat.BigTextStyle().bigText(bigText) else null)
            setContentIntent(openApp(null, 1))
            // Ongoing, silent and alert-once keep the notification from sounding again on each
            // refresh.
            setOngoing(true)
            setPriority(NotificationCompat.PRIORITY_LOW)
            setShowWhen(false)
            setOnlyAlertOnce(true)
            setSilent(true)
            setCategory(NotificationCompat.CATEGORY_SERVICE)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            addAction(0, T("断开"), pending(ActionReceiver.STOP, 2))
            addAction(0, T("切换节点"), openApp("nodes", 3))
            // The label shows what a tap will do: with bypassCn on, it offers to turn bypass off.
            addAction(0, if (proxy) T("关闭绕过大陆") else T("绕过大陆"),
                pending(ActionReceiver.TOGGLE_ROUTE, 4))
        }
    }

    /**
     * Extras do not count when PendingIntents are matched, so the plain open (code 1) and the
     * nodes tab (code 3) need different codes; FLAG_UPDATE_CURRENT makes the stored intent carry
     * the latest extras.
     */
    private fun openApp(tab: String?, code: Int): PendingIntent {
        val intent = Intent(service, MainActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        if (tab != null) intent.putExtra("tab", tab)
        return PendingIntent.getActivity(
            service, code, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * The action string and code (2 for stop, 4 for route toggle) tell ActionReceiver which button
     * was pressed.
     */
    private fun pending(action: String, code: Int): PendingIntent =
        PendingIntent.getBroadcast(
            service, code,
            Intent(service, ActionReceiver::class.java).setAction(action),
            PendingIntent.FLAG_IMMUTABLE,
        )

    fun startForeground(title: String, subtitle: String) {
        val notif = builder(title.ifEmpty { "NextBox" }, subtitle, null).build()
        // On API 34 and later a foreground service type must be given: the VPN service uses the
        // system-exempted type and the local proxy uses special use.
        if (Build.VERSION.SDK_INT >= 34) {
            val type = if (isVpn) ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED
            else ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            service.startForeground(ID, notif, type)
        } else {
            service.startForeground(ID, notif)
        }
        shown = true
    }

    /**
     * shown is cleared before the notification is removed, so update calls that arrive afterwards
     * return early.
     */
    fun stop() {
        shown = false
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
    }

    private var lastUpdate = 0L

    fun update(node: String, speed: Speed, session: Speed, usage: UsageReport) {
        if (!shown || !permitted()) return
        val now = SystemClock.elapsedRealtime()
        // Limits posts to about one every 900 ms: a post at 10000 ms lets a call at 10500 through
        // only if 900 ms have passed, so 10500 is dropped and 10900 posts; dropped calls leave
        // lastUpdate unchanged.
        if (now - lastUpdate < 900) return
        lastUpdate = now
        val showSpeed = Prefs.notifySpeed.value
        val showStats = Prefs.notifyStats.value
        val base = T("%s · 已连接", node.ifEmpty { "NextBox" })
        val speedText = "↑ " + fmtSpeed(speed.up) + "   ↓ " + fmtSpeed(speed.down)
        // A billing day of 1 labels the period total as this month; any other day labels it as the
        // current period.
        val statsText = T(
            "本次 %s · 今日 %s · %s %s",
            fmtBytes(session.up + session.down), fmtBytes(usage.today.total),
            T(if (Prefs.billingDay.value == 1) "本月" else "本期"), fmtBytes(usage.period.total),
        )
        // With both options on, the short line shows download first plus today's total. Only one
        // option on shows that line alone. With neither on, a fixed VPN or local-proxy status
        // phrase is shown.
        val text = when {
            showSpeed && showStats -> T("↓ %s  ↑ %s · 今日 %s", fmtSpeed(speed.down), fmtSpeed(speed.up), fmtBytes(usage.today.total))
            showSpeed -> speedText
            showStats -> statsText
            else -> T(if (isVpn) "VPN 已开启" else "本地代理已开启")
        }
        // Expanded text is used only when both lines exist, joining the full speed line and the
        // stats line.
        val big = if (showSpeed && showStats) "$speedText\n$statsText" else null
        App.notifications.notify(ID, builder(base, text, big).build())
    }
}
