/*
 * Holds app-wide state as flows and routes profile, group, policy, backup and test operations to
 * background work. Blocking runs move to Dispatchers.IO through withContext, while edits and
 * deletions go through call. Most mutable state sits in private or internal MutableStateFlow
 * fields, each exposed as a read-only StateFlow view. The unlock, speed and testing flows together
 * decide whether a new unlock test may start.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.nbcore.Nbcore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object Repo {
    val places: List<Place> by lazy { emptyList<Place>() }
    val adSources: List<AdSource> by lazy { emptyList<AdSource>() }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, and only
     * Repo itself can set it.
     */
    lateinit var ruleSetDir: String; private set
    /**
     * checkUnlock launches its background run in this scope, moving the work to Dispatchers.IO.
     */
    val scope = MainScope()

    val profiles: StateFlow<List<Profile>> = MutableStateFlow(emptyList())
    private val _allNodes = MutableStateFlow<List<Profile>>(emptyList())
    val allNodes = _allNodes.asStateFlow()
    internal val _testing = MutableStateFlow<List<Profile>>(emptyList())
    internal val _speedRun = MutableStateFlow<Profile?>(null)
    val latencies: StateFlow<Map<Long, Int>> = MutableStateFlow(emptyMap())
    val notices: SharedFlow<String> = MutableSharedFlow()

    // non-null until answered
    private val _clashAsk = MutableStateFlow<List<Long>?>(null)
    val clashAsk = _clashAsk.asStateFlow()
    internal val _nameAsk = MutableStateFlow<String?>(null)
    val nameAsk = _nameAsk.asStateFlow()
    val editGroup: StateFlow<Group?> = MutableStateFlow(null)
    private val _exit = MutableStateFlow<ExitState?>(null)
    val exit = _exit.asStateFlow()
    // endpoint ids currently being unlock tested
    internal val _unlockRun = MutableStateFlow<Set<Long>>(emptySet())

    val policies: StateFlow<List<Policy>> = MutableStateFlow(emptyList())

    fun clashAnswered() { _clashAsk.value = null }

    suspend fun clashPreview(id: Long, full: Boolean): Result<String> =
        withContext(Dispatchers.IO) { clashPreviewRun(id, full) }

    fun clearNameAsk() { _nameAsk.value = null }

    suspend fun clearResults(ids: List<Long>, hide: Boolean, all: Boolean): Result<Int> =
        withContext(Dispatchers.IO) { clearResultsRun(ids, hide, all) }

    /**
     * With both prefs on, this yields {"fakeIP":true,"findProcess":true,"logLevel":"warn"}, and
     * the log level is always "warn".
     */
    fun coreOptions(): String = buildJsonObject {
        put("fakeIP", Prefs.fakeIp.value)
        put("findProcess", Prefs.showApps.value)
        put("logLevel", "warn")
    }.toString()

    suspend fun editGroup(group: Group, name: String, requested: String): Result<Unit> =
        call { editGroupAction(group, name, requested) }

    suspend fun deleteGroup(id: Long): Result<Unit> = call { deleteGroupAction(id) }

    suspend fun exportLinks(ids: Collection<Long>): Result<List<Pair<String, Long>>> =
        call { exportLinksAction(ids) }

    suspend fun findDuplicates(): List<List<Long>> =
        withContext(Dispatchers.IO) { findDuplicatesRun() }

    suspend fun deleteProfiles(ids: Collection<Long>): Result<Int> =
        call { deleteProfilesAction(ids) }

    suspend fun deletePolicy(id: Long): Result<Unit> {
        // Usage is read before the delete runs. The policy list reloads whether or not the delete
        // succeeded. The running box reloads only after a successful delete of a policy that was
        // in use.
        val used = Nbcore.policyUsed(id)
        val r = call { deletePolicyAction(id) }
        loadPolicies()
        if (!r.isFailure && used) Box.reloadIfRunning()
        return r
    }

    suspend fun deleteDuplicates(): Result<Int> = reloadIfConfigChanges { deleteDuplicatesCount() }

    suspend fun exportBackup(parts: BackupParts): Result<Unit> =
        withContext(Dispatchers.IO) { exportBackupRun(parts) }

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

    // default Classified on parse failure
    fun classify(text: String): Classified =
        runCatching { nbJson.decodeFromString<Classified>(Nbcore.classify(text)) }.getOrDefault(Classified())
}
