/*
 * Repo is a single shared object that wraps the Nbcore core. Each public suspend call switches to
 * Dispatchers.IO, makes one Nbcore call inside runCatching, and returns a Result, so core errors
 * and JSON decode errors reach the caller as values instead of being thrown. Structured data goes
 * to and from the core as JSON strings through nbJson, and id lists are sent as comma-joined
 * strings. Read-only flows expose private mutable state, which refreshNow reloads from the core.
 * Several calls read _state.value.currentGroupId, so they act on the group recorded by the last
 * refresh.
 *
 * Holds app-wide state as flows and routes profile, group, policy, backup and test operations to
 * background work. Blocking runs move to Dispatchers.IO through withContext, while edits and
 * deletions go through call. The unlock, speed and testing flows together decide whether a new
 * unlock test may start.
 *
 * init must run first: it opens the core store under the app's files directory, passes the time
 * zone to the core, and applies one-time settings migrations. refreshExit shares the _exit flow and
 * the exitRunning set, so each node and session pair has at most one check in flight and results
 * for a pair no longer shown are dropped.
 *
 * Saves that can change the running configuration (rules, the selected node or chain, a policy in
 * use, settings, DNS) ask Box to reload only after they succeed. Background reloads and clash
 * reviews run on a scope that lives for the whole app. Reads return a fallback when the engine
 * throws. The latency and speed tests record the nodes in progress in shared state before
 * launching jobs on scope. testSpeed refuses to start while either kind of test is active.
 */
package dev.ralmevo.nextbox.data

import android.content.Context
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.DebugLog
import dev.ralmevo.nextbox.nbcore.Nbcore
import dev.ralmevo.nextbox.nbcore.SpeedHandler
import dev.ralmevo.nextbox.nbcore.UnlockHandler
import dev.ralmevo.nextbox.nbtest.Nbtest
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.flagged
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.File
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object Repo {
    const val ADDING = -1L

    /**
     * SupervisorJob stops one failing child coroutine from cancelling the other coroutines in this
     * scope. checkUnlock, the background reloads and App's delayed start work launch here.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _state = MutableStateFlow(AppState())
    val state = _state.asStateFlow()
    /**
     * selectGroupNow replaces it at once with the nodes of the chosen group, from the nodes
     * already in memory.
     */
    private val _profiles = MutableStateFlow<List<Profile>>(emptyList())
    val profiles = _profiles.asStateFlow()
    private val _allNodes = MutableStateFlow<List<Profile>>(emptyList())
    val allNodes = _allNodes.asStateFlow()
    internal val _testing = MutableStateFlow<Set<Long>>(emptySet())
    val testing = _testing.asStateFlow()
    private val _speedRun = MutableStateFlow<SpeedRun?>(null)
    val speedRun = _speedRun.asStateFlow()
    internal val _latencies = MutableStateFlow<Map<Long, Int>>(emptyMap())
    val latencies = _latencies.asStateFlow()
    /**
     * This flow has no replay, so a notice emitted while nothing collects is dropped. The extra
     * buffer of 8 lets emitters run up to 8 items ahead of slow collectors before emit suspends.
     */
    private val _notices = MutableSharedFlow<Notice>(extraBufferCapacity = 8)
    val notices: SharedFlow<Notice> = _notices
    /**
     * Holds the ids of subscriptions being updated or reviewed, so reviewClash and
     * updateInBackground skip repeat requests; ADDING marks a subscription being added.
     */
    private val _updating = MutableStateFlow<Set<Long>>(emptySet())
    val updating = _updating.asStateFlow()
    // non-null until answered
    private val _clashAsk = MutableStateFlow<Pair<Long, ClashInfo>?>(null)
    val clashAsk = _clashAsk.asStateFlow()
    private val _nameAsk = MutableStateFlow<NameAsk?>(null)
    val nameAsk = _nameAsk.asStateFlow()
    private val _editGroup = MutableStateFlow<Long?>(null)
    val editGroup = _editGroup.asStateFlow()
    private val _exit = MutableStateFlow<ExitState?>(null)
    val exit = _exit.asStateFlow()
    /**
     * Holds the (nodeId, session) pairs whose exit check is in progress; refreshExit uses it as a
     * per-pair lock. The set is backed by ConcurrentHashMap so different threads can add and remove
     * keys.
     */
    private val exitRunning = ConcurrentHashMap.newKeySet<Pair<Long, Long>>()
    private val autoUpdating = AtomicBoolean(false)
    private val lastAttempt = HashMap<Long, Long>()
    private val urlOnlyTypes = setOf("hysteria2", "hysteria", "tuic", "wireguard", "chain")
    // endpoint ids currently being unlock tested
    private val _unlockRun = MutableStateFlow<Set<Long>>(emptySet())
    val unlockRun = _unlockRun.asStateFlow()
    /**
     * The list is decoded once, on first access. Any core or parse failure gives an empty list,
     * and because lazy caches its result, that empty list is kept for the rest of the process.
     */
    val adSources: List<AdSource> by lazy {
        runCatching { nbJson.decodeFromString<List<AdSource>>(Nbcore.adBlockSources()) }.getOrDefault(emptyList())
    }
    private val _policies = MutableStateFlow<List<PolicyView>>(emptyList())
    val policies = _policies.asStateFlow()
    /**
     * This follows the same lazy pattern as adSources, so a failed first decode leaves places
     * empty for good.
     */
    val places: List<Place> by lazy {
        runCatching { nbJson.decodeFromString<List<Place>>(Nbcore.places()) }.getOrDefault(emptyList())
    }
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, and only
     * Repo itself can set it.
     */
    lateinit var ruleSetDir: String; private set
    /**
     * Volatile so a write on one thread is seen on others; reset to false at the start of every
     * latency run.
     */
    @Volatile internal var cancelled = false
    val unlockServices: List<Pair<String, String>> by lazy { unlockServiceList() }

    /**
     * Nothing here is wrapped in runCatching, so core or decode exceptions reach the caller. The
     * profiles flow is the all-nodes list filtered to the current group. For example, with
     * currentGroupId 3, allNodes holds every node and profiles holds only the nodes whose groupId
     * is 3. Synchronized, so two calls that overlap can't publish an older read after a newer one.
     */
    @Synchronized
    private fun refreshNow() {
        val s = nbJson.decodeFromString<AppState>(Nbcore.state())
        _state.value = s
        // Prefs is written only when the core's value differs from it.
        if (s.settings.bypassCn != Prefs.bypassCn.value) Prefs.setBypassCn(s.settings.bypassCn)
        val all = nbJson.decodeFromString<List<Profile>>(Nbcore.profiles(0L))
        _allNodes.value = all
        _profiles.value = all.filter { it.groupId == s.currentGroupId }
    }

    /** Runs a block into a Result, then always refreshes state and ignores any refresh error. */
    internal suspend fun <T> call(block: () -> T): Result<T> = withContext(Dispatchers.IO) {
        runCatching(block).also { try { refreshNow() } catch (_: Throwable) {} }
    }

    /** Changes one node in memory; the core's copy is not touched. */
    internal fun updateNode(id: Long, change: (Profile) -> Profile) {
        _allNodes.update { all -> all.map { if (it.id == id) change(it) else it } }
        _profiles.update { list -> list.map { if (it.id == id) change(it) else it } }
    }

    private fun urlOnly(p: Profile) = p.type in urlOnlyTypes

    /**
     * With both prefs on, this yields {"fakeIP":true,"findProcess":true,"logLevel":"warn"}, and
     * the log level is always "warn".
     */
    fun coreOptions(): String = buildJsonObject {
        put("fakeIP", Prefs.fakeIp.value)
        put("findProcess", Prefs.showApps.value)
        put("logLevel", "warn")
    }.toString()

    /** The engine config for the stored settings and the selected node. */
    fun buildConfig(): String = Nbcore.buildConfig(coreOptions(), "android")

    private suspend fun askClashOnce(nodeId: Long) {
        // If the preview fails or returns null, nothing happens. The question is asked only when
        // info.current is null.
        val info = clashPreview(nodeId).getOrNull() ?: return
        if (info.current == null) askClash(nodeId, info)
    }

    /** Asks the user which Clash groups and rules of [groupId] to import. */
    fun askClash(groupId: Long, info: ClashInfo) { _clashAsk.value = groupId to info }

    // Reloads the running core only when the block changed the generated config.
    private suspend fun <T> reloadIfConfigChanges(block: suspend () -> T): T {
        // The config is captured only while the core is running. A stopped core, or a failed
        // build, leaves before as null, and that skips the comparison after the block.
        // 变更前构建配置，失败返回 null。
        val before = if (Box.isRunning) {
            withContext(Dispatchers.IO) { runCatching { buildConfig() }.getOrNull() }
        } else null
        val result = block()
        // If the core stopped while block ran, no reload happens.
        if (before == null || !Box.isRunning) return result
        // 变更后构建配置，失败返回 null。
        val after = withContext(Dispatchers.IO) { runCatching { buildConfig() }.getOrNull() }
        // A failed rebuild counts as no change. Only a successfully built config that differs from
        // before triggers Box.reloadIfRunning.
        if (after != null && after != before) Box.reloadIfRunning()
        return result
    }

    fun init(context: Context) {
        val dir = File(context.filesDir, "data")
        ruleSetDir = File(dir, "rule-set").path
        Nbcore.open(dir.path)
        val zone = TimeZone.getDefault()
        // getOffset at the current instant includes daylight saving and is in milliseconds, so
        // UTC+8 gives 28800000 / 1000 = 28800 seconds.
        Nbcore.setTimeZone(zone.id, zone.getOffset(System.currentTimeMillis()) / 1000)
        refreshNow()
        // One-time migration of the route settings to the v3 layout.
        if (!Prefs.shown("route_v3")) {
            // migrateRoute runs only when the v2 marker is set, and its failure is ignored so
            // startup goes on. Both markers are set afterwards either way, so this block runs at
            // most once.
            if (Prefs.shown("route_v2")) {
                try {
                    Nbcore.migrateRoute(Prefs.routeScope.value == "direct")
                } catch (e: Throwable) {
                }
            }
            if (Prefs.routeScope.value == "direct") {
                Prefs.setRouteScope("global")
            }
            Prefs.markShown("route_v2")
            Prefs.markShown("route_v3")
            // Refreshes again so the state reflects the migrated settings.
            refreshNow()
        }
        // Moves a test mode kept by older versions into the core settings.
        val legacyTestMode = Prefs.takeLegacyTestMode()
        if (legacyTestMode != null) {
            try {
                Nbcore.saveSettings(buildJsonObject { put("testMode", legacyTestMode) }.toString())
            } catch (e: Throwable) {
            }
            refreshNow()
        }
    }

    // The running core is reloaded after a successful select.
    suspend fun select(id: Long): Result<Unit> =
        call { Nbcore.setSelected(id) }
            .also { if (it.isSuccess) Box.reloadIfRunning() }

    suspend fun selectGroup(id: Long): Result<Unit> = call { Nbcore.setCurrentGroup(id) }

    // Switch the current group locally; nothing to do if it is already current.
    fun selectGroupNow(id: Long) {
        if (_state.value.currentGroupId == id) return
        _state.update { it.copy(currentGroupId = id) }
        // re-filter from the nodes already in memory, then switch the group in the core in the
        // background
        _profiles.value = _allNodes.value.filter { it.groupId == id }
        scope.launch { selectGroup(id) }
    }

    suspend fun importText(text: String): Result<String> =
        // Imported items go into the current group as recorded in the last refreshed state.
        call { Nbcore.importText(text, _state.value.currentGroupId) }

    suspend fun saveProfile(p: Profile): Result<Profile> =
        // The profile goes to the core as JSON, and the core's JSON reply is decoded. The returned
        // Profile is therefore the core's version, not the input object.
        call { nbJson.decodeFromString<Profile>(Nbcore.saveProfile(nbJson.encodeToString<Profile>(p))) }
            .also { if (it.isSuccess && it.getOrNull()?.id == _state.value.selectedId) Box.reloadIfRunning() }

    suspend fun addGroup(name: String): Result<Long> = call { Nbcore.addGroup(name) }

    suspend fun addSubscription(name: String, url: String): Result<String> =
        // The subscription fetch is given Box.subscriptionProxy().
        call { Nbcore.addSubscription(name, url, Box.subscriptionProxy()) }

    /**
     * Adds a subscription from [name] and [url] in the background, marked as ADDING in updating;
     * the outcome is posted as a notice.
     */
    fun addInBackground(name: String, url: String) {
        _updating.update { it + ADDING }
        scope.launch {
            try {
                val r = addSubscription(name, url)
                r.getOrNull()?.let { msg -> _notices.tryEmit(Notice(msg, true)); askClashOnce(_state.value.currentGroupId) }
                    ?: r.exceptionOrNull()?.let { _notices.tryEmit(Notice(T("获取订阅失败：") + (it.message ?: T("未知错误")), false)) }
            } finally { _updating.update { (it - ADDING) } }
        }
    }

    /**
     * Adds a subscription from a URL through Nbcore, marked as ADDING in updating as
     * addInBackground does, and reacts to the decoded reply: it opens a name prompt when one is
     * needed, and otherwise posts a success notice and runs askClashOnce for the current group.
     */
    suspend fun addAuto(url: String, name: String) {
        _updating.update { it + ADDING }
        try {
            val added = call { nbJson.decodeFromString(SubscriptionAdd.serializer(), Nbcore.addSubscriptionAuto(name, url, Box.subscriptionProxy())) }
            // When the call fails, getOrNull is null, so the elvis branch posts the error notice
            // instead.
            added.getOrNull()?.let { result ->
                if (result.needName) {
                    // 需要名称时交给界面询问用户
                    _nameAsk.value = NameAsk(url, result.suggest)
                } else {
                    _notices.tryEmit(Notice(result.message, true)); askClashOnce(_state.value.currentGroupId)
                }
            }
                ?: added.exceptionOrNull()?.let { _notices.tryEmit(Notice(T("获取订阅失败：") + (it.message ?: T("未知错误")), false)) }
        } finally { _updating.update { (it - ADDING) } }
    }

    suspend fun addWarp(): Result<Profile> = call { nbJson.decodeFromString<Profile>(Nbcore.addWarp(Box.subscriptionProxy())) }

    /** Decodes Nbcore.profiles(0) as a Profile list and returns an empty list if anything throws. */
    suspend fun allProfiles(): List<Profile> = try {
        nbJson.decodeFromString(ListSerializer(Profile.serializer()), Nbcore.profiles(0))
    } catch (_: Throwable) { emptyList() }

    /**
     * Sends the ClashImport options as JSON to Nbcore for a group through call, which refreshes
     * state afterwards; the policies it may have added are loaded again.
     */
    suspend fun applyClash(groupId: Long, opt: ClashImport): Result<String> =
        call { Nbcore.applyClash(groupId, nbJson.encodeToString(ClashImport.serializer(), opt), Box.subscriptionProxy()) }
            .also { if (it.isSuccess) loadPolicies() }

    /**
     * Picks subscription groups that are older than the configured number of hours, updates them
     * inside reloadIfConfigChanges, then refreshes state; autoUpdating stops runs from overlapping.
     */
    suspend fun autoUpdateSubscriptions() {
        val intervalHrs = Prefs.subAutoHours.value
        if (intervalHrs <= 0) return          // 0 = 关闭
        if (!autoUpdating.compareAndSet(false, true)) return
        try {
            val now = System.currentTimeMillis() / 1000
            // With 6 hours set, a group qualifies only when now - updatedAt >= 21600 seconds and it
            // has had no attempt in the last 3600 seconds.
            val due = _state.value.groups.filter { it.isSubscription &&
                (now - it.updatedAt) >= intervalHrs * 3600L &&
                (now - (lastAttempt[it.id] ?: 0L)) >= 3600L }   // 两次尝试至少间隔 1h
            if (due.isNotEmpty()) {
                reloadIfConfigChanges { autoUpdateSubscriptionsStep(due, now, scope) }
                try { refreshNow() } catch (_: Throwable) {}
            }
        } finally { autoUpdating.set(false) }
    }

    /**
     * Updates each due subscription group through Nbcore. The attempt time is recorded before the
     * call, so even a failed update counts toward the one-hour retry gap.
     */
    private fun autoUpdateSubscriptionsStep(due: List<Group>, now: Long, scope: CoroutineScope) {
        for (group in due) {
            lastAttempt[group.id] = now
            try { Nbcore.updateSubscription(group.id, Box.subscriptionProxy()) } catch (_: Throwable) { /* 单个失败不打断其余 */ }
        }
    }

    /**
     * Decodes Nbcore.checkExit into ExitInfo; any error becomes a failed Result, and no state
     * refresh follows.
     */
    suspend fun checkExit(): Result<ExitInfo> =
        runCatching { nbJson.decodeFromString(ExitInfo.serializer(), Nbcore.checkExit()) }

    /**
     * Checks a rule-set URL through Nbcore, via the subscription proxy; any exception becomes a
     * failed Result.
     */
    suspend fun checkRuleSetUrl(url: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            Nbcore.checkRuleSetURL(url, "", Box.subscriptionProxy())
        }
    }

    suspend fun deleteGroup(id: Long): Result<Unit> = call { Nbcore.deleteGroup(id) }

    suspend fun deletePolicy(id: Long): Result<Unit> {
        // Usage is read before the delete runs. The policy list reloads whether or not the delete
        // succeeded. The running box reloads only after a successful delete of a policy that was
        // in use.
        val used = Nbcore.policyUsed(id)
        val r = call { Nbcore.deletePolicy(id) }
        loadPolicies()
        if (!r.isFailure && used) Box.reloadIfRunning()
        return r
    }

    suspend fun deleteProfiles(ids: Collection<Long>): Result<Unit> =
        // The ids are joined with commas, so [4, 7, 9] becomes "4,7,9".
        call { Nbcore.deleteProfiles(ids.joinToString(",")) }

    suspend fun editGroup(group: Group, name: String, url: String): Result<Unit> =
        // Only the name and url change; the group's existing userAgent is passed back unchanged.
        call { Nbcore.editGroup(group.id, name, url, group.userAgent) }

    fun requestEditGroup(id: Long?) {
        _editGroup.value = id
    }

    suspend fun exportLinks(ids: Collection<Long>): Result<String> = withContext(Dispatchers.IO) {
        runCatching { Nbcore.exportLinks(ids.joinToString(",")) }
    }

    suspend fun importBackup(text: String, parts: BackupParts): Result<String> {
        val result = call {
            val result = nbJson.decodeFromString<ImportResult>(
                Nbcore.importBackup(text, nbJson.encodeToString<BackupParts>(parts))
            )
            // The Android part of the backup is applied only when it is present. The appearance
            // and settings flags are passed to Prefs.importJson, and the core's message is the
            // result.
            result.android?.let { Prefs.importJson(it.toString(), parts.appearance, parts.settings) }
            result.message
        }
        // The running box is reloaded only after a successful import, so a failed import leaves it
        // untouched.
        if (result.isSuccess) {
            Box.reloadIfRunning()
        }
        return result
    }

    /**
     * Exports a backup by passing Nbcore the serialized part selection plus preference JSON for
     * appearance and settings; failures land in the Result.
     */
    suspend fun exportBackup(parts: BackupParts): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            Nbcore.exportBackup(
                nbJson.encodeToString(BackupParts.serializer(), parts),
                Prefs.exportJson(parts.appearance, parts.settings),
            )
        }
    }

    /**
     * Has Nbcore inspect backup content with a password and decodes the reply into BackupInfo;
     * failures go in the Result.
     */
    suspend fun inspectBackup(zip: String, password: String): Result<BackupInfo> = withContext(Dispatchers.IO) {
        runCatching {
            nbJson.decodeFromString(BackupInfo.serializer(), Nbcore.inspectBackup(zip, password))
        }
    }

    suspend fun reorderGroups(ids: List<Long>): Result<Unit> = call { Nbcore.reorderGroups(ids.joinToString(",")) }

    suspend fun reorderProfiles(ids: List<Long>): Result<Unit> =
        // The new order applies to the current group's profiles.
        call { Nbcore.reorderProfiles(_state.value.currentGroupId, ids.joinToString(",")) }

    suspend fun resetUsage(): Result<Unit> = call { Nbcore.resetUsage() }

    suspend fun saveChain(id: Long, groupId: Long, name: String, nodes: List<Long>): Result<Profile> =
        // The four arguments are packed into a ChainInput, sent as JSON, and the saved chain
        // comes back decoded as a Profile.
        call {
            nbJson.decodeFromString<Profile>(
                Nbcore.saveChain(nbJson.encodeToString<ChainInput>(ChainInput(id, groupId, name, nodes)))
            )
        }.also { if (it.isSuccess && it.getOrThrow().id == _state.value.selectedId) Box.reloadIfRunning() }

    suspend fun savePolicy(policy: Policy): Result<Policy> =
        call { nbJson.decodeFromString<Policy>(Nbcore.savePolicy(nbJson.encodeToString<Policy>(policy))) }
            .also { loadPolicies(); if (it.isSuccess && Nbcore.policyUsed(it.getOrThrow().id)) Box.reloadIfRunning() }

    suspend fun selectPolicyNode(policyId: Long, nodeId: Long): Result<Unit> =
        call { Nbcore.selectPolicyNode(policyId, nodeId) }
            .also { loadPolicies(); if (it.isSuccess && Nbcore.policyUsed(policyId)) Box.reloadIfRunning() }

    suspend fun saveRules(rules: List<Rule>, scenes: List<Scene>? = null): Result<Unit> {
        val cfg = nbJson.encodeToString(ListSerializer(Rule.serializer()), rules)
        // When scenes is null, an empty string is passed to Nbcore instead of an encoded list.
        val scn = scenes?.let { nbJson.encodeToString(ListSerializer(Scene.serializer()), it) } ?: ""
        return call { Nbcore.saveRules(cfg, scn) }
            .also { if (it.isSuccess) Box.reloadIfRunning() }
    }

    // No-op if this subscription is already being reviewed; otherwise mark it in flight and
    // review it in the background so other requests proceed meanwhile.
    /**
     * 读取订阅的 Clash 分组和规则交给用户确认导入；不是 Clash 格式或读取失败时发通知。
     * 结束后把该订阅移出更新中集合。
     */
    fun reviewClash(id: Long) {
        if (id in _updating.value) return
        _updating.update { it + id }
        scope.launch {
            try {
                clashPreview(id, true).fold(
                    onSuccess = { info ->
                        if (info == null) _notices.tryEmit(Notice(T("这个订阅不是 Clash 格式，没有分组和规则可以导入"), null))
                        else askClash(id, info)
                    },
                    onFailure = { _notices.tryEmit(Notice(it.message ?: T("读取失败"), false)) },
                )
            } finally {
                // Runs in finally, so the id is removed even on an exception or cancellation.
                _updating.update { it - id }
            }
        }
    }

    fun clashAnswered() { _clashAsk.value = null }

    /**
     * Fetches a Clash preview for an id, optionally refreshed; an empty reply gives null, and
     * failures are caught in the Result.
     */
    suspend fun clashPreview(id: Long, full: Boolean = false): Result<ClashInfo?> = withContext(Dispatchers.IO) {
        runCatching {
            val raw = Nbcore.clashPreview(id, full, Box.subscriptionProxy())
            if (raw.isEmpty()) null else nbJson.decodeFromString(ClashInfo.serializer(), raw)
        }
    }

    fun clearNameAsk() { _nameAsk.value = null }

    /**
     * Clears latency and/or speed results for the ids, then refreshes Repo; the returned Result
     * reflects only the Nbcore call.
     */
    suspend fun clearResults(ids: List<Long>, latency: Boolean, speed: Boolean): Result<Int> = withContext(Dispatchers.IO) {
        val ok = runCatching { Nbcore.clearResults(ids.joinToString(","), latency, speed) }
        // Local latencies are dropped even when the Nbcore call failed.
        if (latency) _latencies.update { cur -> buildMap { putAll(cur); keys.removeAll(ids.toSet()) } }
        runCatching { refreshNow() }
        ok
    }

    /**
     * Lists duplicate sets from Nbcore's JSON; any failure, decode errors included, yields an
     * empty list.
     */
    suspend fun findDuplicates(): List<DupSet> = withContext(Dispatchers.IO) {
        runCatching {
            nbJson.decodeFromString(
                ListSerializer(DupSet.serializer()), Nbcore.findDuplicates(),
            )
        }.getOrElse { emptyList() }
    }

    /** Deletes duplicates via Nbcore, run through call, returning Nbcore's count as a Result. */
    suspend fun deleteDuplicates(): Result<Long> = reloadIfConfigChanges { call { Nbcore.deleteDuplicates() } }

    // remaining validity in ms of the exit state for this node and session, 0 when none
    fun exitDueIn(nodeId: Long, session: Long): Long {
        val value = _exit.value ?: return 0L
        if (value.nodeId == nodeId && value.session == session && value.info != null) {
            // For example, validFor 60000, at 1000 and a current time of 31000 give 30000 ms left.
            // At 70000 the result would be -9000, so it is clamped to 0.
            val left = value.validFor + value.at - System.currentTimeMillis()
            return if (left < 0L) 0L else left
        }
        return 0L
    }

    // starts an unlock test for nodes not yet unlocked, only while no other test run is active
    fun checkUnlock(ids: List<Long>) {
        // An id whose node is missing from allNodes counts as not unlocked, because its info is
        // then null rather than true.
        val off = ids.filter { id -> _allNodes.value.find { it.id == id }?.info != true }
        // If a test run is already active, or every id is already unlocked, the request is dropped
        // without any notice.
        if (off.isNotEmpty()) if (_unlockRun.value.isEmpty() && _speedRun.value == null && _testing.value.isEmpty()) {
            // The ids are marked as running before the launch, so a call that follows at once
            // already sees an active run and is refused.
            _unlockRun.value = off.toSet()
            scope.launch(Dispatchers.IO) { checkUnlockRun(off) }
        }
    }

    /**
     * Runs an unlock check for a batch of ids through Nbtest and updates the shared Repo state as
     * each result arrives. For each result, it saves the decoded results on the node with a
     * Unix-seconds timestamp and removes that id from the run set. Errors from the check are
     * swallowed, and the run set is always emptied afterwards.
     */
    private fun checkUnlockRun(ids: List<Long>) = try {
        Nbtest.unlockCheck(ids.joinToString(","), object : UnlockHandler {
            override fun onStart(count: Long) {}
            override fun onResult(id: Long, resultJson: String, error: String) {
                val now = System.currentTimeMillis() / 1000
                val members = runCatching {
                    nbJson.decodeFromString(
                        ListSerializer(UnlockResult.serializer()), resultJson,
                    )
                }.getOrNull()
                // If resultJson doesn't decode, the node keeps its earlier results and unlock time.
                if (members != null) {
                    updateNode(id) { it.copy(unlock = members, unlockAt = now) }
                }
                // Done with this item regardless of success — pull it off the run set.
                _unlockRun.update { it - id }
            }
        })
    } catch (_: Throwable) {
    } finally {
        // Clear any ids still left in the run set once the check is over.
        _unlockRun.value = emptySet()
    }

    /** The services the unlock test checks, as (key, display name) pairs; empty when unreadable. */
    private fun unlockServiceList(): List<Pair<String, String>> =
        runCatching { nbJson.decodeFromString<Map<String, String>>(Nbcore.unlockServices()).toList() }.getOrDefault(emptyList())

    // default Classified on parse failure
    fun classify(text: String): Classified =
        runCatching { nbJson.decodeFromString<Classified>(Nbcore.classify(text)) }.getOrDefault(Classified())

    /**
     * Loads policies from Nbcore into the policies state; if decoding fails, the previous value
     * stays.
     */
    suspend fun loadPolicies(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            _policies.value = nbJson.decodeFromString(
                ListSerializer(PolicyView.serializer()), Nbcore.policies(),
            )
        }
    }

    fun markLookupFailed(ids: List<Long>) {
        val message = T("\u89e3\u6790\u5931\u8d25")
        for (id in ids) {
            updateNode(id) { it.copy(latencyError = message) }
        }
    }

    /**
     * Sends DNS overrides to Nbcore as JSON and decodes the hit counts returned. An encode, call
     * or decode failure returns an empty list, indistinguishable from no hits.
     */
    suspend fun overrideHits(
        rules: List<DnsOverride>
    ): List<OverrideHits> = withContext(Dispatchers.IO) {
        runCatching {
            val raw = Nbcore.dnsOverrideHits(
                nbJson.encodeToString(ListSerializer(DnsOverride.serializer()), rules),
            )
            nbJson.decodeFromString(ListSerializer(OverrideHits.serializer()), raw)
        }.getOrElse { emptyList() }
    }

    // Null when the core has no runtime or it cannot be decoded.
    fun policyRuntime(): PolicyRuntime? = runCatching {
        val raw: String = Nbcore.policyRuntime()
        raw.takeIf { it.isNotEmpty() }?.let { nbJson.decodeFromString(PolicyRuntime.serializer(), it) }
    }.getOrNull()

    /** 预览策略展开后的节点，读不到返回空。 */
    suspend fun previewPolicy(policy: Policy): List<PolicyNode> = withContext(Dispatchers.IO) {
        try {
            nbJson.decodeFromString(ListSerializer(PolicyNode.serializer()), Nbcore.previewPolicy(nbJson.encodeToString(Policy.serializer(), policy)))
        } catch (_: Throwable) {
            // Any failure, including an Error, gives an empty list.
            emptyList()
        }
    }

    /** Loads one profile by id from Nbcore's JSON, or returns null. */
    suspend fun profile(id: Long): Profile? = withContext(Dispatchers.IO) {
        // Id zero never reaches Nbcore.
        if (id == 0L) return@withContext null
        try {
            nbJson.decodeFromString<Profile>(Nbcore.profile(id))
        } catch (_: Throwable) {
            null
        }
    }

    suspend fun refreshExit(nodeId: Long, session: Long, force: Boolean = false) {
        // Whether the exit state still belongs to this node and session.
        fun mine(id: Long, run: Long): Boolean =
            _exit.value?.let { it.nodeId == id && it.session == run } == true

        val key = Pair(nodeId, session)
        // add returns false when a check for this pair is already running, so a duplicate call
        // returns at once.
        if (!exitRunning.add(key)) return
        try {
            // Without force, the check is skipped while exitDueIn reports time still remaining.
            if (!force && exitDueIn(nodeId, session) > 0L) return
            val previous = _exit.value?.takeIf { it.nodeId == nodeId && it.session == session }
            // Keeps the previous info and timestamp only for the same node and session, so an old
            // result stays visible while the new check runs. Another pair starts with null info
            // and a time of 0.
            _exit.value = ExitState(nodeId, session, previous?.info, true, previous?.at ?: 0L)
            val check: suspend () -> ExitInfo = { checkExitBody() }
            var info = check()
            // Retries once after a short pause when the node did not work.
            if (!info.nodeWorks && mine(nodeId, session)) {
                delay(3000L)
                // Checks again after the 3000 ms pause, because _exit may have moved to another
                // node or session during the wait.
                if (mine(nodeId, session)) {
                    info = check()
                }
            }
            if (info.error.isNotEmpty() || info.testError.isNotEmpty()) {
                DebugLog.note("exit check: " + info.log.ifEmpty { info.error })
            }
            // A result for a pair that is no longer current is discarded.
            if (mine(nodeId, session)) {
                _exit.value = ExitState(nodeId, session, info, false, System.currentTimeMillis())
            }
        } finally {
            // Runs on exceptions and cancellation too, so the pair never stays locked.
            exitRunning.remove(key)
        }
    }

    /** 检测出口；失败时返回带错误信息的 [ExitInfo]。 */
    private suspend fun checkExitBody(): ExitInfo = withContext(Dispatchers.IO) {
        checkExit().fold(
            onSuccess = { it },
            onFailure = { e -> ExitInfo(latency = -1, error = e.message ?: T("检测失败")) },
        )
    }

    fun refreshRuleSets() = run {
        // Launched without waiting, so the caller gets Unit before the refresh finishes.
        scope.launch(Dispatchers.IO) {
            refreshRuleSetsBody()
        }
        Unit
    }

    /** 通过订阅代理更新规则集；失败按没有更新处理。 */
    private suspend fun refreshRuleSetsBody() {
        val written = runCatching {
            Nbcore.refreshRuleSets(ruleSetDir, Box.subscriptionProxy())
        }.getOrDefault(0)
        // 有更新时在主线程重载正在运行的服务。
        if (written > 0) withContext(Dispatchers.Main) { Box.reloadIfRunning() }
    }

    /**
     * An id of 0 means no node is selected and yields ""; any decode or engine failure also yields
     * "".
     */
    fun selectedNodeLabel(): String = try {
        val id = _state.value.selectedId
        if (id == 0L) "" else {
            val profile = nbJson.decodeFromString(Profile.serializer(), Nbcore.profile(id))
            flagged(profile.name, profile.region)
        }
    } catch (e: Throwable) { "" }

    /** The engine's selected node name; "" when it can't be read. */
    fun selectedNodeName(): String = try { Nbcore.selectedNodeName() } catch (e: Throwable) { "" }

    /**
     * The engine gives a comma pair such as "20,80", which becomes (20, 80); a missing part or a
     * non-number falls back to (10, 50).
     */
    fun speedLimits(): Pair<Int, Int> = try {
        val p = Nbcore.speedLimits().split(",")
        p[0].toInt() to p[1].toInt()
    } catch (e: Throwable) { 10 to 50 }

    suspend fun updateSettings(s: JsonObject, reloadIfRunning: Boolean = true): Result<Any?> {
        val r = call { Nbcore.saveSettings(s.toString()) }
        // Reloads only after the engine accepted the settings, so a failed update leaves the
        // running core untouched.
        if (r.isSuccess && reloadIfRunning) { Box.reloadIfRunning() }
        return r
    }

    suspend fun setRouteMode(mode: String): Result<Any?> {
        val r = call { Nbcore.setRouteMode(mode) }
        if (r.isSuccess) { Box.reloadIfRunning() }
        return r
    }

    suspend fun setBypass(enabled: Boolean): Result<Any?> {
        // The preference is stored before any engine call, so it persists even if saving the rules
        // fails.
        Prefs.setBypassCn(enabled)
        val s = _state.value.settings
        // Enabling bypass in global mode first switches to "rule"; the result of that call is
        // ignored.
        if (enabled && s.routeMode == "global") {
            call { Nbcore.setRouteMode("rule") }
        }
        // Only the scene with id "cn" changes; the other scenes pass through as they are.
        val scenes = s.scenes.map { c -> if (c.id == "cn") c.copy(enabled = enabled) else c }
        return saveRules(s.rules, scenes)
    }

    /** Sets the routing scope and reloads the running core to apply it. */
    fun setScope(mode: String) {
        Prefs.setRouteScope(mode)
        Box.reloadIfRunning()
    }

    /** Per-group DNS; reloads the running core on success. */
    suspend fun setGroupDns(id: Long, domain: String?, cn: String?): Result<Any?> {
        val r = call { Nbcore.setGroupDNS(id, domain, cn) }
        if (r.isSuccess) { Box.reloadIfRunning() }
        return r
    }

    suspend fun updateRuleSets(): Result<String> = call { Nbcore.updateRuleSets(ruleSetDir, Box.subscriptionProxy()) }

    /** Sorts a group's nodes. */
    suspend fun sortGroup(key: String, order: String = ""): Result<Unit> =
        // Sorting acts on the current group as recorded in the last refreshed state.
        call { Nbcore.sortGroup(_state.value.currentGroupId, key, order) }

    /**
     * Latency tests for [ids], looked up in [extra] and the known nodes; info entries are skipped.
     *
     * In "url" mode every node goes in the first batch. Otherwise a node the core reports as
     * resolvable, or a URL-only node, goes in the first batch and the rest in the second.
     */
    fun testLatency(
        ids: List<Long>,
        tag: String? = null,
        mode: String? = null,
        extra: List<Profile> = emptyList(),
        on: ((Long, Int) -> Unit)? = null,
    ): Job? {
        // Only nodes whose profile has info == true are dropped; unknown ids stay. Because extra
        // comes first, its entries take precedence.
        val targets = ids.filter { id -> (extra + _allNodes.value).firstOrNull { it.id == id }?.info != true }
        if (targets.isEmpty()) return null
        val all = (extra + _allNodes.value).associateBy { it.id }
        val settings = _state.value.settings
        val k = (mode ?: settings.testMode) == "url"
        var resolvable: List<Long>
        var hostOnly: List<Long>
        if (k) { resolvable = targets; hostOnly = emptyList() }
        else {
            // An engine failure gives "", which becomes an empty set, so every node then depends
            // on urlOnly.
            val withTcp = (try {
                Nbcore.ownNodeDNS(targets.joinToString(","))
            } catch (e: Throwable) { "" }).split(",").mapNotNull { it.toLongOrNull() }.toSet()
            val direct = ArrayList<Long>()
            val rest = ArrayList<Long>()
            for (id in targets) {
                if (id !in withTcp) {
                    val p = all[id]
                    // For example, id 5 absent from withTcp with no profile, or with one that is
                    // not URL-only, goes to the second batch.
                    if (p == null || !urlOnly(p)) {
                        rest.add(id)
                        continue
                    }
                }
                direct.add(id)
            }
            resolvable = direct
            hostOnly = rest
        }
        // Set before the launch, so testSpeed sees a latency run already in progress.
        _testing.value = targets.toSet()
        cancelled = false
        return scope.launch { testLatencyJob(tag, hostOnly, on, resolvable, settings) }
    }

    /**
     * The second batch is TCP-pinged by the core, the first URL-tested through its node; each
     * result goes through testLatencyOnResult. A [tag] names the sort applied to the current group
     * afterwards.
     */
    private fun testLatencyJob(tag: String?, hostOnly: List<Long>, on: ((Long, Int) -> Unit)?, resolvable: List<Long>, settings: Settings) {
        val onEach: (Long, Int) -> Unit = { id, ms -> on?.invoke(id, ms) }
        try {
            // 对给定出站做 TCP 测延迟，结果逐个交给 onEach；出错时忽略。
            if (hostOnly.isNotEmpty()) runCatching {
                Nbcore.tcpPing(hostOnly.joinToString(","), TcpPingHandler(onEach))
            }
            if (resolvable.isNotEmpty() && !cancelled) runCatching {
                Nbtest.urlTest(resolvable.joinToString(","), settings.testUrl, settings.testTimeout, settings.testConcurrency, UrlTestHandler(onEach))
            }
            if (!tag.isNullOrEmpty() && !cancelled) runCatching { Nbcore.sortAfterTest(_state.value.currentGroupId, tag) }
        } finally {
            _testing.value = emptySet()
            runCatching { refreshNow() }
        }
    }

    fun testSpeed(ids: List<Long>, on: ((Long, Long) -> Unit)? = null): Job? {
        if (ids.isEmpty() || _speedRun.value != null || _testing.value.isNotEmpty()) return null
        _speedRun.value = SpeedRun(total = ids.size, waiting = ids.toSet())
        // Speed -1 marks each node as pending until the job reports a result.
        for (id in ids) updateNode(id) { it.copy(speed = -1) }
        return scope.launch { testSpeedJob(ids, on) }
    }

    /** Download-speed tests [ids] one by one; speedRun follows the node being measured. */
    private fun testSpeedJob(ids: List<Long>, on: ((Long, Long) -> Unit)?) = try {
        Nbtest.speedTest(ids.joinToString(","), object : SpeedHandler {
            override fun onStart(id: Long) { _speedRun.update { it?.copy(current = id, live = 0) } }
            override fun onTick(id: Long, bytes: Long) { _speedRun.update { it?.copy(live = bytes) } }
            override fun onResult(id: Long, bytesPerSecond: Long, error: String) {
                updateNode(id) { it.copy(speed = bytesPerSecond, speedError = error) }
                _speedRun.update { it?.copy(done = it.done + 1, waiting = it.waiting - id) }
                on?.invoke(id, bytesPerSecond)
            }
        })
    } catch (_: Throwable) {
    } finally {
        // The core keeps each result with its time: they are read back, as after a latency test.
        runCatching { refreshNow() }
        _speedRun.value = null
    }

    /** Stops the running latency or speed test. */
    fun cancelTest() {
        cancelled = true
        runCatching { Nbtest.cancel() }
        runCatching { Nbcore.cancelTest() }
    }

    /** Where the address [id] would go when the app [target] (a package name, or "") opens it. */
    suspend fun testRoute(id: String, target: String): Result<RouteMatch> = withContext(Dispatchers.IO) {
        runCatching { nbJson.decodeFromString<RouteMatch>(Nbcore.testRoute(id, "", buildJsonObject { put("package", target) }.toString())) }
    }

    fun updateInBackground(id: Long) {
        if (id in _updating.value) return
        // Retries until compareAndSet succeeds, so additions made at the same time are not
        // overwritten.
        while (true) { val o = _updating.value; if (_updating.compareAndSet(o, o + id)) break }
        scope.launch {
            try { updateSubscription(id) } finally { _updating.update { it - id } }
        }
    }

    /*
     * Groups suspend entry points for data operations and, after a successful policy or DNS
     * change, reloads the running core through Box; outcomes come back as Result values.
     */
    suspend fun updateSubscription(id: Long): Result<Unit> =
        reloadIfConfigChanges { call { Nbcore.updateSubscription(id, Box.subscriptionProxy()); Unit } }

    /**
     * Runs on the IO dispatcher so the status read stays off the caller's thread; an unreadable
     * report gives an empty one.
     */
    suspend fun usage(): UsageReport = withContext(Dispatchers.IO) {
        runCatching { nbJson.decodeFromString(UsageReport.serializer(), Nbcore.usage(Prefs.billingDay.value)) }
            .getOrDefault(UsageReport())
    }

    // The running core is reloaded only when the change succeeded.
    suspend fun usePolicy(id: Long): Result<Unit> {
        val result = call { Nbcore.setSelectedPolicy(id) }
        if (result.isSuccess) Box.reloadIfRunning()
        return result
    }
    /**
     * Follows the same success-only reload rule as usePolicy.
     */
    suspend fun useSubscriptionDns(groupId: Long, customEdge: Boolean): Result<Unit> {
        val result = call { Nbcore.useSubscriptionDNS(groupId, customEdge) }
        if (result.isSuccess) Box.reloadIfRunning()
        return result
    }

    /*
     * Plain value types; the serializable ones give every field a default, so decoding tolerates
     * missing fields.
     */

    /**
     * Every field defaults to an empty string, so kotlinx.serialization accepts input that lacks
     * any of them.
     */
    @Serializable data class AdSource(val id: String = "", val name: String = "", val url: String = "", val note: String = "")

    @Serializable data class ChainInput(
        val id: Long,
        val groupId: Long,
        val name: String,
        val chain: List<Long>,
    )

    data class ExitState(val nodeId: Long, val session: Long, val info: ExitInfo?, val checking: Boolean, val at: Long) {
        val ok get() = info != null && info.error.isEmpty()
        /**
         * A null info or non-empty error gives 30000, a tenth of the 300000 a good result keeps,
         * so failures are rechecked sooner.
         */
        val validFor get() = if (ok) 300000L else 30000L
    }

    @Serializable
    data class ImportResult(
        val message: String = "",
        val android: JsonObject? = null,
    )

    /** Request for a subscription name for [url], with [suggest] as the proposed name. */
    data class NameAsk(val url: String, val suggest: String)

    /**
     * ok is nullable, giving three states: true, false or null.
     */
    class Notice(val text: String, val ok: Boolean?)

    /** Snapshot of a running speed test; all zero/empty by default. */
    data class SpeedRun(
        val total: Int = 0,
        val done: Int = 0,
        val current: Long = 0,
        val live: Long = 0,
        val waiting: Set<Long> = emptySet(),
    )

    /**
     * needName and suggest default to false and empty, so a bare message decodes.
     */
    @Serializable
    data class SubscriptionAdd(
        val message: String = "",
        val needName: Boolean = false,
        val suggest: String = "",
    )
}

/** One latency result (the core keeps it too): shown on the node and handed to [onEach]. */
internal fun testLatencyOnResult(onEach: (Long, Int) -> Unit, id: Long, ms: Int, err: String) {
    // Results that arrive after cancelTest are dropped.
    if (Repo.cancelled) return
    Repo._latencies.update { it + (id to ms) }
    Repo.updateNode(id) { it.copy(latency = ms, latencyError = err) }
    Repo._testing.update { it - id }
    onEach(id, ms)
}
