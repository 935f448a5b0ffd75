/*
 * Wraps calls into the Nbcore engine for the UI. Reads return a fallback when the engine throws,
 * and writes return a Result. Settings changes that succeed reload the running core through Box.
 * The latency and speed tests record the nodes in progress in shared state before launching jobs
 * on scope. testSpeed refuses to start while either kind of test is active.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.nbcore.Nbcore
import dev.ralmevo.nextbox.ui.flagged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.SettingsUpdate
import unnamed.TestListener

object Repo {

    /**
     * Volatile so a write on one thread is seen on others; reset to false at the start of every
     * latency run.
     */
    @Volatile private var cancelled = false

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

    suspend fun updateSettings(s: SettingsUpdate, reloadIfRunning: Boolean = true): Result<Any?> {
        val r = call { updateSettings(s) }
        // Reloads only after the engine accepted the settings, so a failed update leaves the
        // running core untouched.
        if (r.isSuccess && reloadIfRunning) { Box.reloadIfRunning() }
        return r
    }

    suspend fun setRouteMode(mode: String): Result<Any?> {
        val r = call { setRouteMode(mode) }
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
            call { setRouteMode("rule") }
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
        val r = call { setGroupDns(id, domain, cn) }
        if (r.isSuccess) { Box.reloadIfRunning() }
        return r
    }

    suspend fun updateRuleSets(): Result<Any?> = call { updateRuleSets() }

    /** Sorts a group's nodes. */
    suspend fun sortGroup(id: String, by: String): Result<Any?> = call { sortGroup(id, by) }

    /**
     * Latency tests for [ids], looked up in [extra] and the known nodes; info entries are skipped.
     *
     * In "url" mode every node goes in the first batch. Otherwise a node the core reports as
     * resolvable, or a URL-only node, goes in the first batch and the rest in the second.
     */
    fun testLatency(ids: List<Long>, tag: String?, mode: String?, extra: List<Profile>, on: TestListener): Job? {
        // Only nodes whose profile has info == true are dropped; unknown ids stay. Because extra
        // comes first, its entries take precedence.
        val targets = ids.filter { id -> (extra + _allNodes.value).firstOrNull { it.id == id }?.info != true }
        if (targets.isEmpty()) return null
        val all = (extra + _profiles.value).associateBy { it.id }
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

    fun testSpeed(ids: List<Long>, on: TestListener): Job? {
        if (ids.isEmpty() || _speedRun.value != null || _testing.value.isNotEmpty()) return null
        _speedRun.value = SpeedRun(total = ids.size, lastGroup = ids.toSet())
        // Speed -1 marks each node as pending until the job reports a result.
        for (id in ids) updateNode(id) { copy(speed = -1) }
        return scope.launch { testSpeedJob(ids, on) }
    }

    suspend fun testRoute(id: String, target: String) = withContext(Dispatchers.IO) {
        runCatching { Nbcore.testRoute(id, target) }
    }

    fun updateInBackground(id: Long) {
        if (id in _updating.value) return
        // Retries until compareAndSet succeeds, so additions made at the same time are not
        // overwritten.
        while (true) { val o = _updating.value; if (_updating.compareAndSet(o, o + id)) break }
        scope.launch { updateInBackgroundJob(id) }
    }
}
