/*
 * Runs one proxy core instance for a foreground service. onStartCommand marks Box as Starting and
 * launches start, which may auto-select a node, builds the config, starts a CommandServer and
 * loads the config; onStarted then seeds the Box counters and begins polling. A CommandClient
 * opened in connectStatus streams status, logs, groups and connection events back through
 * StatusHandler, which turns totals into deltas, usage figures and notification updates. start,
 * reload and stop's shutdown all take the same Mutex, so config loads never overlap with startup
 * or teardown. shutdown and destroy clear Box.runner only if it still points at this instance.
 */
package dev.ralmevo.nextbox.bg

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.os.Process
import android.util.Log
import dev.ralmevo.nextbox.data.PolicyRuntime
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.UsageReport
import dev.ralmevo.nextbox.data.nbJson
import dev.ralmevo.nextbox.libbox.CommandClient
import dev.ralmevo.nextbox.libbox.CommandClientHandler
import dev.ralmevo.nextbox.libbox.CommandClientOptions
import dev.ralmevo.nextbox.libbox.CommandServer
import dev.ralmevo.nextbox.libbox.CommandServerHandler
import dev.ralmevo.nextbox.libbox.ConnectionEvents
import dev.ralmevo.nextbox.libbox.Libbox
import dev.ralmevo.nextbox.libbox.LogIterator
import dev.ralmevo.nextbox.libbox.OutboundGroupItemIterator
import dev.ralmevo.nextbox.libbox.OutboundGroupIterator
import dev.ralmevo.nextbox.libbox.OverrideOptions
import dev.ralmevo.nextbox.libbox.PlatformInterface
import dev.ralmevo.nextbox.libbox.StatusMessage
import dev.ralmevo.nextbox.libbox.StringIterator
import dev.ralmevo.nextbox.libbox.SystemProxyStatus
import dev.ralmevo.nextbox.nbcore.Nbcore
import dev.ralmevo.nextbox.nbtest.Nbtest
import dev.ralmevo.nextbox.ui.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * 管理一个正在运行的 sing-box 实例：持有 CommandServer + VPN fd，
 * 用 CommandClient 1Hz 读流量写入 [Box]，供前台服务通知和首页速度显示。
 */
class BoxRunner(
    private val service: Service,
    private val platform: PlatformInterface,
    private val isVpn: Boolean,
) : CommandServerHandler {

    /**
     * Null before start creates the server and again after shutdown or destroy; reload returns
     * early while it is null.
     */
    private var server: CommandServer? = null
    /**
     * Closed and nulled by shutdown and destroy; Volatile makes that write visible to threads that
     * read the descriptor.
     */
    @Volatile
    var tunFd: ParcelFileDescriptor? = null
    /**
     * SupervisorJob keeps one failing child, such as the stats loop, from cancelling the others;
     * destroy cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serialises start, reload and stop's shutdown so a config load and a teardown never run at
     * the same time.
     */
    private val lock = kotlinx.coroutines.sync.Mutex()
    /**
     * Ten-second housekeeping loop launched in onStarted; cancelled first in both shutdown and
     * destroy.
     */
    private var statsJob: Job? = null
    /**
     * Pending check after a network change; each change cancels and replaces it, so only the
     * latest one runs.
     */
    private var networkJob: Job? = null
    /**
     * Non-null only while a status stream is connected; connectStatus uses it as a guard against
     * opening a second client.
     */
    private var client: CommandClient? = null
    // 每次断开加一；connectStatus 连上后据此判断期间是否已被断开
    private var statusGen = 0
    private val clientLock = Any()
    /**
     * Last cumulative totals from the core, used by onStatus to compute per-tick deltas; reset to
     * 0 on start and on reload.
     */
    private var lastUp = 0L
    private var lastDown = 0L
    /**
     * 0 while a policy group runs and onGroups has not yet reported a member; otherwise the
     * selected node id. onStatus credits traffic to this id.
     */
    private var nodeId: Long = 0
    private val notifier = Notifier(service, isVpn)
    /**
     * Prevents registering twice and prevents unregistering a receiver that was never registered.
     */
    private var receiverRegistered = false
    // 启动时的分流范围键，供 scopeChanged 比较
    private var startScope: String = ""

    // 策略组运行时；非空时由 onGroups 跟踪组里实际选中的节点
    @Volatile private var policy: dev.ralmevo.nextbox.data.PolicyRuntime? = null

    // 按节点归因所用的代理累计量基线
    private var lastProxyUp = 0L
    private var lastProxyDown = 0L

    // 今日/账期用量
    private var usage = UsageReport()

    /**
     * Reset to 0 whenever the node works or a check keeps or switches it; the value exactly 2
     * triggers the one-time NoNode notice.
     */
    private var watchFailures = 0   // 连续探活失败次数
    /**
     * Runs on the main thread; connect work is launched on the IO scope because connectStatus
     * suspends.
     */
    private val receiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(c: android.content.Context, intent: android.content.Intent) {
            when (intent.action) {
                // 灭屏断开状态推送，亮屏再连上
                android.content.Intent.ACTION_SCREEN_OFF -> disconnectStatus()
                android.content.Intent.ACTION_SCREEN_ON -> {
                    scope.launch { connectStatus() }
                }
                // Entering idle drops the stream. Leaving idle reconnects only if the screen is
                // on, so leaving idle with the screen off stays disconnected.
                PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED -> {
                    val pm = service.getSystemService(PowerManager::class.java)
                    scope.launch {
                        if (pm.isDeviceIdleMode) disconnectStatus() else if (pm.isInteractive) connectStatus()
                    }
                }
            }
        }
    }

    /**
     * Sorting makes the key independent of selection order: the lists {b,a} and {a,b} both end in
     * "a,b".
     */
    private fun scopeKey(): String {
        val p = Prefs
        return "${p.routeScope.value}|${p.perAppMode.value}|${p.perAppList.value.sorted().joinToString(",")}"
    }

    // ── 生命周期 ──

    /** 开始启动内核 */
    fun onStartCommand(): Int {
        // A second start while a live runner is not Stopped is ignored. START_NOT_STICKY means the
        // system will not recreate the service after killing it.
        if (Box.runner != null && Box.status.value != Status.Stopped) return Service.START_NOT_STICKY
        // Published before start runs, so stop, reload and the UI can reach this instance while it
        // is still Starting.
        Box.runner = this
        Box._status.value = Status.Starting
        Box._error.value = null
        val name = Nbcore.selectedNodeName()
        notifier.startForeground(name, T("正在连接…"))
        // The real startup runs on the IO scope; this call returns at once.
        scope.launch { start() }
        return Service.START_NOT_STICKY
    }

    private suspend fun start() {
        // Held for the whole startup, so a stop or reload queued meanwhile waits until the server
        // exists.
        lock.withLock {
            try {
                val p = Prefs
                // 自动选点：启动前测一下当前节点；连不上就先换好再连
                if (p.autoSelect.value) {
                    notifier.startForeground(Nbcore.selectedNodeName(), T("正在检查节点…"))
                    // Any node switch made by the check happens before buildConfig runs below.
                    when (val a = AutoSelect.check()) {
                        AutoSelect.Outcome.Kept -> {}
                        is AutoSelect.Outcome.Switched -> Box._notice.value = switchedNotice(a)
                        is AutoSelect.Outcome.NoNode -> {
                            // 节点全挂直接放弃启动
                            Box._noNode.value = a.message
                            // Runs while the lock is held; shutdown does not take the lock itself,
                            // so this does not block.
                            shutdown(error = null)
                            return
                        }
                    }
                }
                DebugLog.trim()
                val config = Repo.buildConfig()
                // Computed from the final config, so connection-owner lookups are enabled when
                // rules match by package name.
                Box.ownerLookup = needsOwner(config)
                // The callbacks are installed before the monitor starts, so no change is missed;
                // shutdown clears them.
                DefaultNetworkMonitor.onSameInterfaceChange = {
                    Log.i(TAG, "default network changed on the same interface: resetting connections")
                    scope.launch { closeConnections() }
                }
                DefaultNetworkMonitor.onNetworkChange = { onNetworkChange() }
                DefaultNetworkMonitor.start()
                // This runner is the server's handler, so core-side reload and stop requests
                // arrive in serviceReload and serviceStop.
                val srv = Libbox.newCommandServer(this, platform)
                srv.start()
                server = srv
                Box.coreStartedAt = System.currentTimeMillis()
                // Recorded at start so scopeChanged can tell whether the app-scope settings were
                // edited afterwards.
                startScope = scopeKey()
                // Loads the config into the running server; the override options carry the per-app
                // include or exclude lists.
                srv.startOrReloadService(config, overrideOptions())
                dev.ralmevo.nextbox.nbtest.Nbtest.trackProxy(srv)
                onStarted()
            } catch (e: Exception) {
                Log.e(TAG, "start", e)
                // Any failure in the steps above stops the service and publishes the message as
                // the Box error.
                shutdown(error = e.message ?: e.toString())
            }
        }
    }

    /**
     * Node info, counters and baselines are set before status becomes Started, because
     * connectStatus refuses to connect until the status is Started.
     */
    private suspend fun onStarted() {
        applyNodeInfo()
        Box._startedAt.value = System.currentTimeMillis()
        Box._session.value = Speed()
        Box._speed.value = Speed()
        // 60 zeroed samples fill the history so the graph starts full; onStatus keeps it at 60
        // entries with takeLast.
        Box._history.value = List(60) { Speed() }
        AppTraffic.start(service)
        lastUp = 0
        lastDown = 0
        // Proxy baselines are taken now, so traffic from before this session is not credited to a
        // node.
        lastProxyUp = dev.ralmevo.nextbox.nbtest.Nbtest.proxyUplink()
        lastProxyDown = dev.ralmevo.nextbox.nbtest.Nbtest.proxyDownlink()
        Box._status.value = Status.Started
        // Registration runs on Main, the same thread where shutdown unregisters, so
        // receiverRegistered is only touched there on this path.
        withContext(Dispatchers.Main) { registerReceiver() }
        refreshUsage()
        notifier.update(label(), Speed(), Speed(), usage)
        connectStatus()
        startAutoTest()
        // 连上后拉一次规则集
        Repo.refreshRuleSets()
        statsJob = scope.launch {
            // i counts ten-second ticks: i%6 fires every minute, i%30 every five minutes and i%60
            // every ten minutes. At i=60 all four tasks run.
            var i = 0
            while (isActive) {
                delay(10_000)
                refreshUsage()
                // 每 60s 落一次盘
                if (++i % 6 == 0) runCatching { Nbcore.flush() }
                // 每 10 分钟检查一次自动更新订阅
                if (i % 60 == 0) Repo.autoUpdateSubscriptions()
                // 同上时机裁剪调试日志
                if (i % 60 == 0) DebugLog.trim()
                // 每 5 分钟核对一次当前线路
                if (i % 30 == 0) watchNode()
            }
        }
    }

    /**
     * The caller must hold lock. Status goes to Stopping first, so stop calls that arrive during
     * teardown return early.
     */
    private suspend fun shutdown(error: String?, then: (() -> Unit)? = null) {
        Box._status.value = Status.Stopping
        statsJob?.cancel()
        disconnectStatus()
        // closeService unloads the config before close shuts the server. Each call is wrapped so
        // that one failure does not skip the rest of the cleanup.
        runCatching { server?.closeService() }
        runCatching { server?.close() }
        server = null
        runCatching { tunFd?.close() }
        tunFd = null
        DefaultNetworkMonitor.stop()
        DefaultNetworkMonitor.onSameInterfaceChange = null
        DefaultNetworkMonitor.onNetworkChange = null
        runCatching { Nbcore.stopAutoTest() }
        networkJob?.cancel()
        runCatching { Nbcore.flush() }   // 停前落盘
        AppTraffic.stop()
        // The error is written before Stopped, so observers that react to Stopped already see the
        // error, the reset speed and no running node.
        withContext(Dispatchers.Main) {
            if (receiverRegistered) {
                runCatching { service.unregisterReceiver(receiver) }
                receiverRegistered = false
            }
            notifier.stop()
            Box._error.value = error
            Box._speed.value = Speed()
            Box._core.value = Box.CoreStats()
            Box._runningNode.value = 0
            Box._status.value = Status.Stopped
            // 只有还指着自己才释放句柄，免得把新实例的 runner 一起清掉
            if (Box.runner === this@BoxRunner) Box.runner = null
            // then is posted rather than called directly, so it runs after this block, including
            // stopSelf, has finished.
            if (then != null) Handler(Looper.getMainLooper()).post { then() }
            service.stopSelf()
        }
    }

    /**
     * Does nothing when already Stopping or Stopped. Otherwise it waits for the lock, so a stop
     * during startup runs after start finishes.
     */
    fun stop(then: (() -> Unit)? = null) {
        if (Box.status.value == Status.Stopping || Box.status.value == Status.Stopped) return
        scope.launch { lock.withLock { shutdown(null, then) } }
    }

    /** 同步收尾：不经协程直接关掉内核、tun 与接收器，并取消所有协程 */
    fun destroy() {
        // Runs synchronously on the caller's thread without the lock. Teardown happens only when
        // this is still the active runner and not yet Stopped, but the scope is cancelled either
        // way.
        if (Box.runner === this && Box.status.value != Status.Stopped) {
            statsJob?.cancel()
            disconnectStatus()
            runCatching { Nbcore.stopAutoTest() }
            runCatching { server?.closeService() }
            runCatching { server?.close() }
            server = null
            runCatching { tunFd?.close() }
            tunFd = null
            DefaultNetworkMonitor.stop()
            DefaultNetworkMonitor.onSameInterfaceChange = null
            runCatching { Nbcore.flush() }
            AppTraffic.stop()
            if (receiverRegistered) {
                runCatching { service.unregisterReceiver(receiver) }
                receiverRegistered = false
            }
            Box._speed.value = Speed()
            Box._core.value = Box.CoreStats()
            Box._runningNode.value = 0
            Box._status.value = Status.Stopped
            Box.runner = null
        }
        // Ends the stats loop, any pending network check and any queued start, reload or stop
        // coroutine.
        scope.cancel()
    }

    /**
     * Called on Main from onStarted; the flag makes repeated calls return early.
     */
    private fun registerReceiver() {
        if (receiverRegistered) return
        val f = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
        }
        // The not-exported flag exists from API 33. Older versions gate the receiver with a
        // package-scoped permission, checked first under the application package name and then
        // under opPackageName; if neither is granted, registration throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            service.registerReceiver(receiver, f, null, null, android.content.Context.RECEIVER_NOT_EXPORTED)
        } else {
            // SDK<33：以 DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION 权限注册，没有该权限时报错
            var need = service.applicationContext.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"
            if (service.checkPermission(need, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                need = service.opPackageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"
                if (service.checkPermission(need, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    throw RuntimeException("Permission $need is required by your application to receive broadcasts, please add it to your manifest")
                }
            }
            service.registerReceiver(receiver, f, need, null)
        }
        receiverRegistered = true
    }

    // ── CommandServerHandler ──

    override fun connectSSHAgent(): Int = -1
    override fun getSystemProxyStatus(): SystemProxyStatus = SystemProxyStatus()
    /**
     * Core-initiated reload and stop go through the same locked paths as requests from the UI.
     */
    override fun serviceReload() = reload()
    override fun serviceStop() = stop()
    override fun setSystemProxyEnabled(enabled: Boolean) = Unit
    override fun triggerNativeCrash() = Unit
    override fun writeDebugMessage(message: String?) { Log.d("sing-box", message ?: "") }

    fun isVpn() = isVpn

    /** 默认网络变化：通知 Nbcore 重测，必要时自动换节点 */
    private fun onNetworkChange() {
        Log.i(TAG, "network changed: retesting")
        runCatching { Nbcore.networkChanged() }
        // 切网后若当前节点连不上，顺手换一台
        val p = Prefs
        // Runs only when both auto-select and watching are on; cancelling the previous job means
        // rapid network flips lead to a single check.
        if (p.autoSelect.value && p.autoSelectWatch.value) {
            networkJob?.cancel()
            networkJob = scope.launch {
                delay(2000)   // 等新网络就绪
                // Skips the check if the service stopped, or was not yet Started, during the
                // two-second wait.
                if (Box.status.value != Status.Started) return@launch
                // A quick probe of the current node comes first; the fuller AutoSelect.check runs
                // only when the probe fails.
                if (AutoSelect.selectedWorks()) return@launch
                when (val a = AutoSelect.check()) {
                    AutoSelect.Outcome.Kept -> {}
                    is AutoSelect.Outcome.Switched -> Box._notice.value = switchedNotice(a)
                    is AutoSelect.Outcome.NoNode -> Box._notice.value = a.message
                }
            }
        }
    }

    /**
     * An empty from means no node was previously selected, which gives the auto-selected text
     * instead of the switched text.
     */
    private fun switchedNotice(s: AutoSelect.Outcome.Switched): String =
        if (s.from.isEmpty()) T("已自动选择 %s（%d ms）", s.to, s.ms) else T("%s 连不上，已换到 %s（%d ms）", s.from, s.to, s.ms)

    // 定时核对当前线路：只在亮屏时探；连续两次不通才自动选点，没有可用节点时只提示一次。
    private suspend fun watchNode() {
        val p = Prefs
        if (!p.autoSelect.value || !p.autoSelectWatch.value) return
        if (!service.getSystemService(PowerManager::class.java).isInteractive) return
        if (AutoSelect.selectedWorks()) {
            watchFailures = 0
            return
        }
        // A first failure is only counted; a second consecutive failure (watchFailures = 2) runs
        // the full check.
        if (++watchFailures < 2) return
        when (val a = AutoSelect.check()) {
            AutoSelect.Outcome.Kept -> {
                watchFailures = 0
            }
            is AutoSelect.Outcome.Switched -> { watchFailures = 0; Box._notice.value = switchedNotice(a) }
            is AutoSelect.Outcome.NoNode -> {
                // watchFailures keeps rising across NoNode results, so the notice shows at 2 and
                // not at 3, 4 and later, until a success resets the count.
                if (watchFailures == 2) Box._notice.value = a.message
            }
        }
    }

    /**
     * Ignored when no server is running; the lock keeps it from overlapping with start or
     * shutdown.
     */
    fun reload() {
        scope.launch {
            lock.withLock {
                val srv = server ?: return@launch
                try {
                    val config = Repo.buildConfig()
                    Box.ownerLookup = needsOwner(config)
                    Box.coreStartedAt = System.currentTimeMillis()
                    srv.startOrReloadService(config, overrideOptions())
                    dev.ralmevo.nextbox.nbtest.Nbtest.trackProxy(srv)
                    // Existing connections are closed so they reopen through the newly loaded
                    // config.
                    closeConnections()
                    applyNodeInfo()
                    lastUp = 0; lastDown = 0   // 计数器随重载归零，重置基线
                    notifier.update(label(), Box.speed.value, Box.session.value, usage)
                    // Reopening the stream rebuilds its command set, so group and connection
                    // commands follow the new policy and the showApps setting.
                    disconnectStatus()
                    connectStatus()
                    startAutoTest()
                } catch (e: Exception) {
                    Log.e(TAG, "reload", e)
                    shutdown(error = e.message ?: e.toString())
                }
            }
        }
    }

    /** VPN 模式下分流范围与启动时不同 */
    fun scopeChanged(): Boolean = isVpn && startScope.isNotEmpty() && startScope != scopeKey()

    // ── CommandClient：1Hz 拉状态 ──

    private suspend fun connectStatus() {
        // Also keeps screen-on and idle events from connecting while the runner is starting or
        // tearing down.
        val gen = synchronized(clientLock) { statusGen }
        if (client != null || Box.status.value != Status.Started) return
        val handler = StatusHandler()
        val options = CommandClientOptions()
        options.addCommand(1)   // 状态
        options.addCommand(0)   // 日志
        if (policy != null) options.addCommand(2)   // 策略组
        if (Prefs.showApps.value) options.addCommand(4)   // 连接
        // The interval is in nanoseconds: 1,000,000,000 ns is one second.
        options.setStatusInterval(1_000_000_000L)
        val c = Libbox.newCommandClient(handler, options)
        // 内核刚就绪时可能连不上：最多试 10 次，每次间隔 200ms
        for (i in 0 until 10) {
            if (runCatching { c.connect() }.isSuccess) {
                val kept = synchronized(clientLock) {
                    (gen == statusGen && client == null).also { if (it) client = c }
                }
                if (!kept) runCatching { c.disconnect() }
                return
            }
            delay(200L)
        }
    }

    // 断开状态推送
    private fun disconnectStatus() {
        // client is cleared before disconnect, so a later connectStatus is not blocked by a stale
        // client even if disconnect throws.
        val c = synchronized(clientLock) {
            statusGen++
            client.also { client = null }
        }
        runCatching { c?.disconnect() }
    }

    /**
     * For example, node name "G" with via "N1" gives "G · N1"; with an empty via it gives just
     * "G".
     */
    private fun label(): String {
        val via = Box.via.value
        return if (via.isEmpty()) Box.nodeName.value else "${Box.nodeName.value} · $via"
    }

    // ── 节点感知 ──

    // 更新当前运行节点的名称与 id
    private fun applyNodeInfo() {
        // A non-null policy runtime means a policy group is running; nodeId stays 0 until onGroups
        // reports which member is selected.
        val p = Repo.policyRuntime()
        policy = p
        Box._via.value = ""
        if (p != null) {
            nodeId = 0
            Box._nodeName.value = p.name
        } else {
            nodeId = Repo.state.value.selectedId
            Box._nodeName.value = Nbcore.selectedNodeName()
        }
        Box._runningNode.value = nodeId
    }

    /**
     * Reads only the group whose tag matches the policy. A selected outbound missing from p.nodes,
     * or equal to the current node, leaves the state unchanged.
     */
    private fun onGroups(iter: OutboundGroupIterator?) {
        val p = policy ?: return
        if (iter == null) return
        while (iter.hasNext()) {
            val g = iter.next() ?: continue        // 元素可能为空，跳过
            if (g.tag != p.tag) continue
            val id = p.nodes[g.selected] ?: return
            if (id == nodeId) return
            nodeId = id
            // Falls back to the outbound tag when the profile cannot be read or decoded.
            Box._via.value = runCatching { nbJson.decodeFromString(Profile.serializer(), Nbcore.profile(id)).name }.getOrDefault(g.selected)
            Box._runningNode.value = id
            notifier.update(label(), Box.speed.value, Box.session.value, usage)
            return
        }
    }

    // ── CommandClient 回调 ──

    private fun onStatus(m: StatusMessage) {
        // Totals normally grow, so a smaller total is treated as a counter restart and the whole
        // new total becomes the delta. For example, lastUp 500 and a total of 800 give 300; lastUp
        // 500 and a total of 120 give 120.
        val du = if (m.uplinkTotal >= lastUp) m.uplinkTotal - lastUp else m.uplinkTotal
        val dd = if (m.downlinkTotal >= lastDown) m.downlinkTotal - lastDown else m.downlinkTotal
        lastUp = m.uplinkTotal; lastDown = m.downlinkTotal
        // 按节点归因：代理自身累计量的增量
        val proxy = dev.ralmevo.nextbox.nbtest.Nbtest.proxyUplink()
        val proxyDown = dev.ralmevo.nextbox.nbtest.Nbtest.proxyDownlink()
        // Proxy deltas are clamped at 0 instead, so a drop in those counters yields no traffic for
        // that tick.
        val du0 = (proxy - lastProxyUp).coerceAtLeast(0)
        val dd0 = (proxyDown - lastProxyDown).coerceAtLeast(0)
        lastProxyUp = proxy; lastProxyDown = proxyDown
        // Nbcore and the usage totals are only touched when something moved, so idle seconds cause
        // no writes.
        if (du > 0 || dd > 0 || du0 > 0 || dd0 > 0) {
            // Both the per-node proxy deltas and the overall deltas go to nodeId, which is 0 under
            // a policy until onGroups reports a member.
            Nbcore.addTraffic(nodeId, du, dd, du0, dd0)
            usage = usage.copy(
                today = usage.today.copy(up = usage.today.up + du, down = usage.today.down + dd),
                period = usage.period.copy(up = usage.period.up + du, down = usage.period.down + dd),
            )
        }
        Box._core.value = Box.CoreStats(m.memory, m.goroutines, m.connectionsIn)
        val speed = Speed(m.uplink, m.downlink)
        val session = Speed(Box.session.value.up + du, Box.session.value.down + dd)
        Box._speed.value = speed
        Box._session.value = session
        // Appending and then keeping the last 60 gives a one-minute sliding window at the
        // one-second status interval.
        Box._history.value = (Box.history.value + speed).takeLast(60)
        notifier.update(label(), speed, session, usage)
    }

    /**
     * A plain substring test for the quoted key, so any package_name rule anywhere in the config
     * enables lookups.
     */
    private fun needsOwner(config: String): Boolean {
        if (Prefs.showApps.value) return true
        // 配置里按包名匹配时也要查连接归属
        return config.contains("\"package_name\"")
    }

    /**
     * On any failure the previous usage is kept, so a bad reply never zeroes the displayed totals.
     */
    private fun refreshUsage() {
        usage = runCatching {
            nbJson.decodeFromString(UsageReport.serializer(), Nbcore.usage(Prefs.billingDay.value))
        }.getOrDefault(usage)
    }


    /**
     * The lists apply only in "apps" route scope, and only when the list is non-empty after this
     * package is removed.
     */
    private fun overrideOptions(): OverrideOptions {
        val options = OverrideOptions()
        val p = Prefs
        // 自身始终走隧道：不进排除名单，包含模式下加入
        val apps = p.perAppList.value - service.packageName
        if (p.routeScope.value == "apps" && apps.isNotEmpty()) {
            if (p.perAppMode.value == "exclude") {
                options.excludePackage = StringArray(apps.toList())
            } else {
                // For example, list {a, b} in include mode yields a, b and this package; in
                // exclude mode it yields just a and b.
                options.includePackage = StringArray((apps + service.packageName).toList())
            }
        }
        return options
    }

    /**
     * Uses a throwaway client with no commands; disconnect still runs when connect or
     * closeConnections fails.
     */
    private fun closeConnections() {
        val c = Libbox.newCommandClient(QuietHandler(), CommandClientOptions())
        runCatching {
            c.connect()
            c.closeConnections()
        }.onFailure { Log.w(TAG, "close connections", it) }
        runCatching { c.disconnect() }
    }

    private fun startAutoTest() {
        // A failure is only logged; the session keeps running without the auto test.
        runCatching { Nbcore.startAutoTest(AutoTestGroupTester()) }
            .onFailure { Log.w(TAG, "auto test", it) }
    }

    /**
     * No-op base handler, so subclasses override only the callbacks they need.
     */
    open class QuietHandler : CommandClientHandler {
        override fun clearLogs() {}
        override fun connected() {}
        override fun disconnected(message: String?) {}
        override fun writeGroups(message: OutboundGroupIterator?) {}
        override fun initializeClashMode(modeList: StringIterator?, currentMode: String?) {}
        override fun updateClashMode(newMode: String?) {}
        override fun writeConnectionEvents(events: ConnectionEvents?) {}
        override fun writeOutbounds(o: OutboundGroupItemIterator?) {}
        override fun writeLogs(m: LogIterator?) {}
        override fun writeStatus(m: StatusMessage) {}
        override fun setDefaultLogLevel(level: Int) {}
    }

    /**
     * inner so that its callbacks can reach the runner's state and methods.
     */
    inner class StatusHandler : QuietHandler() {
        override fun writeStatus(m: StatusMessage) = onStatus(m)
        override fun writeGroups(g: OutboundGroupIterator?) = onGroups(g)
        override fun writeConnectionEvents(events: ConnectionEvents?) {
            if (events != null) AppTraffic.onEvents(events)
        }
        override fun writeLogs(m: LogIterator?) {
            if (m == null) return
            while (m.hasNext()) {
                val msg = m.next().message.orEmpty()
                // Only lines containing "lookup " are passed to Nbcore, which keeps the parsing
                // off ordinary log lines.
                if (!msg.contains("lookup ")) continue
                // Nbcore 判定查找失败的节点；warn=true 时附带组 id 与主机名
                val raw = runCatching { Nbcore.nodeLookupFailed(msg) }.getOrDefault("")
                if (raw.isEmpty()) continue
                // The reply is a JSON object with optional nodes, warn, groupId and host fields; a
                // blank or unparsable reply is skipped.
                val res = runCatching { nbJson.parseToJsonElement(raw).jsonObject }.getOrNull() ?: continue
                val ids = (res["nodes"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.longOrNull } ?: emptyList()
                if (ids.isNotEmpty()) Repo.markLookupFailed(ids)
                // The hint is published only when warn is the string "true" and groupId parses as
                // a number; host defaults to empty.
                if (res["warn"]?.jsonPrimitive?.content == "true") {
                    val gid = res["groupId"]?.jsonPrimitive?.longOrNull
                    if (gid != null) Box._lookupHint.value = gid to (res["host"]?.jsonPrimitive?.content ?: "")
                }
            }
        }
    }

    companion object {
        private const val TAG = "BoxRunner"
    }
}
