/*
 * Repo is a single shared object that wraps the Nbcore core. Each public suspend call switches to
 * Dispatchers.IO, makes one Nbcore call inside runCatching, and returns a Result, so core errors
 * and JSON decode errors reach the caller as values instead of being thrown. Structured data goes
 * to and from the core as JSON strings through nbJson, and id lists are sent as comma-joined
 * strings. Read-only flows expose private mutable state, which refreshNow reloads from the core.
 * Several calls read _state.value.currentGroupId, so they act on the group recorded by the last
 * refresh.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.nbcore.Nbcore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object Repo {
    const val ADDING = -1L

    /**
     * SupervisorJob stops one failing child coroutine from cancelling the other coroutines in this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _state = MutableStateFlow(AppState())
    val state = _state.asStateFlow()
    private val _profiles = MutableStateFlow<List<Profile>>(emptyList())
    val profiles = _profiles.asStateFlow()
    private val _allNodes = MutableStateFlow<List<Profile>>(emptyList())
    val allNodes = _allNodes.asStateFlow()
    private val _testing = MutableStateFlow<Set<Long>>(emptySet())
    val testing = _testing.asStateFlow()
    private val _speedRun = MutableStateFlow<Profile?>(null)
    val speedRun = _speedRun.asStateFlow()
    private val _latencies = MutableStateFlow<Map<Long, Long>>(emptyMap())
    val latencies = _latencies.asStateFlow()
    /**
     * This flow has no replay, so a notice emitted while nothing collects is dropped. The extra
     * buffer of 8 lets emitters run up to 8 items ahead of slow collectors before emit suspends.
     */
    private val _notices = MutableSharedFlow<Notice>(extraBufferCapacity = 8)
    val notices: SharedFlow<Notice> = _notices
    private val _updating = MutableStateFlow<Set<Long>>(emptySet())
    val updating = _updating.asStateFlow()
    private val _clashAsk = MutableStateFlow<ClashInfo?>(null)
    val clashAsk = _clashAsk.asStateFlow()
    private val _nameAsk = MutableStateFlow<String?>(null)
    val nameAsk = _nameAsk.asStateFlow()
    private val _editGroup = MutableStateFlow<Group?>(null)
    val editGroup = _editGroup.asStateFlow()
    private val _exit = MutableStateFlow<ExitState?>(null)
    val exit = _exit.asStateFlow()
    /**
     * Each key is a pair of ids, and the set is backed by ConcurrentHashMap so different threads
     * can add and remove keys.
     */
    private val exitRunning = ConcurrentHashMap.newKeySet<Pair<Long, Long>>()
    private val autoUpdating = AtomicBoolean(false)
    private val lastAttempt = HashMap<Long, Long>()
    private val urlOnlyTypes = setOf("hysteria2", "hysteria", "tuic", "wireguard", "chain")
    private val _unlockRun = MutableStateFlow<Set<Long>>(emptySet())
    val unlockRun = _unlockRun.asStateFlow()
    /**
     * The list is decoded once, on first access. Any core or parse failure gives an empty list,
     * and because lazy caches its result, that empty list is kept for the rest of the process.
     */
    val adSources: List<AdSource> by lazy {
        runCatching { nbJson.decodeFromString<List<AdSource>>(Nbcore.adBlockSources()) }.getOrDefault(emptyList())
    }
    private val _policies = MutableStateFlow<List<Policy>>(emptyList())
    val policies = _policies.asStateFlow()
    /**
     * This follows the same lazy pattern as adSources, so a failed first decode leaves places
     * empty for good.
     */
    val places: List<Place> by lazy {
        runCatching { nbJson.decodeFromString<List<Place>>(Nbcore.places()) }.getOrDefault(emptyList())
    }
    private var ruleSetDir: String? = null
    @Volatile private var cancelled = false

    /**
     * Nothing here is wrapped in runCatching, so core or decode exceptions reach the caller. The
     * profiles flow is the all-nodes list filtered to the current group. For example, with
     * currentGroupId 3, allNodes holds every node and profiles holds only the nodes whose groupId
     * is 3.
     */
    private fun refreshNow() {
        val s = nbJson.decodeFromString<AppState>(Nbcore.state())
        _state.value = s
        // Prefs is written only when the core's value differs from it.
        if (s.settings.bypassCn != Prefs.bypassCn.value) Prefs.setBypassCn(s.settings.bypassCn)
        val all = nbJson.decodeFromString<List<Profile>>(Nbcore.profiles(0L))
        _allNodes.value = all
        _profiles.value = all.filter { it.groupId == s.currentGroupId }
    }

    private suspend fun askClashOnce(nodeId: Long) {
        // If the preview fails or returns null, nothing happens. The question is asked only when
        // info.current is null.
        val info = clashPreview(nodeId).getOrNull() ?: return
        if (info.current == null) askClash(nodeId, info)
    }

    // Reloads the running core only when the block changed the generated config.
    private suspend fun <T> reloadIfConfigChanges(block: suspend () -> T): T {
        // The config is captured only while the core is running. A stopped core, or a failed
        // build, leaves before as null, and that skips the comparison after the block.
        val before = if (Box.isRunning()) {
            withContext(Dispatchers.IO) { runCatching { Nbcore.buildConfig() }.getOrNull() }
        } else null
        val result = block()
        // If the core stopped while block ran, no reload happens.
        if (before == null || !Box.isRunning()) return result
        val after = withContext(Dispatchers.IO) { runCatching { Nbcore.buildConfig() }.getOrNull() }
        // A failed rebuild counts as no change. Only a successfully built config that differs from
        // before triggers Box.reloadIfRunning.
        if (after != null && after != before) Box.reloadIfRunning()
        return result
    }

    suspend fun select(id: Long): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { Nbcore.setSelected(id) }
    }

    suspend fun selectGroup(id: Long): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { Nbcore.setCurrentGroup(id) }
    }

    suspend fun setRouteMode(mode: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { Nbcore.setRouteMode(mode) }
    }

    suspend fun importText(text: String): Result<String> = withContext(Dispatchers.IO) {
        // Imported items go into the current group as recorded in the last refreshed state.
        runCatching { Nbcore.importText(text, _state.value.currentGroupId) }
    }

    suspend fun saveProfile(p: Profile): Result<Profile> = withContext(Dispatchers.IO) {
        // The profile goes to the core as JSON, and the core's JSON reply is decoded. The returned
        // Profile is therefore the core's version, not the input object.
        runCatching { nbJson.decodeFromString<Profile>(Nbcore.saveProfile(nbJson.encodeToString<Profile>(p))) }
    }

    suspend fun addGroup(name: String): Result<Long> = withContext(Dispatchers.IO) {
        runCatching { Nbcore.addGroup(name) }
    }

    suspend fun addSubscription(name: String, url: String): Result<String> = withContext(Dispatchers.IO) {
        // The subscription fetch is given Box.subscriptionProxy().
        runCatching { Nbcore.addSubscription(name, url, Box.subscriptionProxy()) }
    }

    suspend fun addWarp(): Result<Profile> = withContext(Dispatchers.IO) {
        runCatching { nbJson.decodeFromString<Profile>(Nbcore.addWarp(Box.subscriptionProxy())) }
    }

    suspend fun deleteGroup(id: Long): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { Nbcore.deleteGroup(id) }
    }

    suspend fun deletePolicy(id: Long): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { Nbcore.deletePolicy(id) }
    }

    suspend fun deleteProfiles(ids: Collection<Long>): Result<Unit> = withContext(Dispatchers.IO) {
        // The ids are joined with commas, so [4, 7, 9] becomes "4,7,9".
        runCatching { Nbcore.deleteProfiles(ids.joinToString(",")) }
    }

    suspend fun editGroup(group: Group, name: String, url: String): Result<Unit> = withContext(Dispatchers.IO) {
        // Only the name and url change; the group's existing userAgent is passed back unchanged.
        runCatching { Nbcore.editGroup(group.id, name, url, group.userAgent) }
    }

    suspend fun exportLinks(ids: Collection<Long>): Result<String> = withContext(Dispatchers.IO) {
        runCatching { Nbcore.exportLinks(ids.joinToString(",")) }
    }

    suspend fun importBackup(text: String, parts: BackupParts): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val result = nbJson.decodeFromString<ImportResult>(
                Nbcore.importBackup(text, nbJson.encodeToString<BackupParts>(parts))
            )
            // The Android part of the backup is applied only when it is present. The appearance
            // and settings flags are passed to Prefs.importJson, and the core's message is the
            // result.
            result.android?.let { Prefs.importJson(it.toString(), parts.appearance, parts.settings) }
            result.message
        }
    }

    suspend fun reorderGroups(ids: List<Long>): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { Nbcore.reorderGroups(ids.joinToString(",")) }
    }

    suspend fun reorderProfiles(ids: List<Long>): Result<Unit> = withContext(Dispatchers.IO) {
        // The new order applies to the current group's profiles.
        runCatching { Nbcore.reorderProfiles(_state.value.currentGroupId, ids.joinToString(",")) }
    }

    suspend fun resetUsage(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { Nbcore.resetUsage() }
    }

    suspend fun saveChain(id: Long, groupId: Long, name: String, nodes: List<Long>): Result<Profile> =
        withContext(Dispatchers.IO) {
            // The four arguments are packed into a ChainInput, sent as JSON, and the saved chain
            // comes back decoded as a Profile.
            runCatching {
                nbJson.decodeFromString<Profile>(
                    Nbcore.saveChain(nbJson.encodeToString<ChainInput>(ChainInput(id, groupId, name, nodes)))
                )
            }
        }

    suspend fun savePolicy(policy: Policy): Result<Policy> = withContext(Dispatchers.IO) {
        runCatching { nbJson.decodeFromString<Policy>(Nbcore.savePolicy(nbJson.encodeToString<Policy>(policy))) }
    }

    suspend fun selectPolicyNode(policyId: Long, nodeId: Long): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { Nbcore.selectPolicyNode(policyId, nodeId) }
    }

    suspend fun setGroupDns(id: Long, dns: String, directDns: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { Nbcore.setGroupDNS(id, dns, directDns) }
    }

    suspend fun sortGroup(key: String, order: String): Result<Unit> = withContext(Dispatchers.IO) {
        // Sorting acts on the current group as recorded in the last refreshed state.
        runCatching { Nbcore.sortGroup(_state.value.currentGroupId, key, order) }
    }
}
