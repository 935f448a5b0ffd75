/*
 * Repo is a singleton that fronts the Nbcore core for the app. init must run first: it opens the
 * core store under the app's files directory, passes the time zone to the core, and applies
 * one-time settings migrations. The suspend methods then run core work on Dispatchers.IO or
 * through call, and return Result values. refreshExit shares the _exit flow and the exitRunning
 * set, so each node and session pair has at most one check in flight and results for a pair no
 * longer shown are dropped.
 */
package dev.ralmevo.nextbox.data

import android.content.Context
import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.bg.DebugLog
import dev.ralmevo.nextbox.nbcore.Nbcore
import dev.ralmevo.nextbox.ui.T
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.File
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

object Repo {
    private var ruleSetDir: String? = null
    private val scope: CoroutineScope
    val state: StateFlow<Boolean>
    val testing: StateFlow<Boolean>
    val speedRun: StateFlow<Boolean>
    val updating: StateFlow<Boolean>
    private val _exit: MutableStateFlow<ExitState?>
    /**
     * Holds the (nodeId, session) pairs whose exit check is in progress; refreshExit uses it as a
     * per-pair lock.
     */
    private val exitRunning: ConcurrentHashMap.KeySetView<Pair<Long, Long>, Boolean>
    val unlockRun: StateFlow<Boolean>
    val unlockServices: List<Pair<String, String>> by lazy { unlockServiceList() }

    suspend fun importBackup(
        zip: String,
        parts: BackupParts
    ): Result<Unit> {
        // The running box is reloaded only after a successful import, so a failed import leaves it
        // untouched.
        val result = call { importBackupBody(zip, parts) }
        if (result.isSuccess) {
            Box.reloadIfRunning()
        }
        return result
    }

    suspend fun importText(text: String) = call { Nbcore.importText(text) }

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

    suspend fun inspectBackup(zip: String, password: String): Result<BackupParts> = withContext(Dispatchers.IO) { inspectBackupBody(zip, password) }

    suspend fun loadPolicies(): Result<List<Policy>> = withContext(Dispatchers.IO) { loadPoliciesBody() }

    fun markLookupFailed(ids: List<Long>) {
        val message = T("\u89e3\u6790\u5931\u8d25")
        for (id in ids) {
            updateNode(id) { it.copy(error = message) }
        }
    }

    suspend fun overrideHits(
        rules: List<DnsOverride>
    ): List<OverrideHit> = withContext(Dispatchers.IO) { overrideHitsBody(rules) }

    // Null when the core has no runtime or it cannot be decoded.
    fun policyRuntime(): PolicyRuntime? = runCatching {
        val raw: String = Nbcore.policyRuntime()
        raw.takeIf { it.isNotEmpty() }?.let { nbJson.decodeFromString(PolicyRuntime.serializer(), it) }
    }.getOrNull()

    suspend fun previewPolicy(policy: Policy) = withContext(Dispatchers.IO) { previewPolicyBody(policy) }

    suspend fun profile(id: Long) = withContext(Dispatchers.IO) { profileBody(id) }

    suspend fun refreshExit(nodeId: Long, session: Long, force: Boolean) {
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

    fun refreshRuleSets() = run {
        // Launched without waiting, so the caller gets Unit before the refresh finishes.
        scope.launch(Dispatchers.IO) {
            refreshRuleSetsBody()
        }
        Unit
    }
}
