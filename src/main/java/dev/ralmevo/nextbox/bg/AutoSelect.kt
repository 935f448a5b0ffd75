/*
 * Decides whether to keep the selected node or switch to another. check exits early in direct
 * mode, while a policy is selected, or when the phone has no network. Otherwise it probes the
 * current node through works, which runs test against the configured URL and then against the
 * core's fallback URL. If the current node fails, nodes from its group (or from all groups) are
 * URL-tested as one batch. The fastest one that answers is selected through Repo.select; if none
 * answers, directReachable decides whether the message blames the phone's network or the nodes.
 */
package dev.ralmevo.nextbox.bg

import android.net.NetworkCapabilities
import dev.ralmevo.nextbox.App
import dev.ralmevo.nextbox.data.Prefs
import dev.ralmevo.nextbox.data.Profile
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.nbcore.Nbcore
import dev.ralmevo.nextbox.nbtest.LatencyHandler
import dev.ralmevo.nextbox.nbtest.Nbtest
import dev.ralmevo.nextbox.ui.T
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Picks a working node, judging nodes by whether they can actually fetch
 * the test URL rather than by their latency alone.
 */
object AutoSelect {
    sealed interface Outcome {
        /** The node already in use works. */
        data object Kept : Outcome
        /**
         * from is empty when nothing was selected before; ms is the winning latency from this
         * round's URL test.
         */
        data class Switched(val from: String, val to: String, val ms: Int) : Outcome
        /** Nothing reachable. The message is written for the user. */
        data class NoNode(val message: String) : Outcome
    }

    /**
     * With the current node excluded from the candidates, one round tests at most 64 of them plus
     * the current node.
     */
    private const val MAX_CANDIDATES = 64

    /**
     * Whether this node can actually fetch the test URL. When the configured
     * test address fails, the fallback endpoint is tried before the node is
     * judged to be down.
     */
    private fun works(profile: Profile): Boolean {
        // A missing id and a latency of zero or less both count as failure.
        if (test(listOf(profile))[profile.id]?.let { it > 0 } == true) return true
        // This is only reached after the first test fails, so a dead node costs two test rounds.
        val ok = test(listOf(profile), fallbackUrl())[profile.id]?.let { it > 0 } == true
        DebugLog.note(
            "auto select: ${profile.name} failed the test address, fallback ${if (ok) "answered" else "failed too"}",
        )
        return ok
    }

    /** URL-tests the given profiles and returns each answering id's latency in ms. */
    private fun test(profiles: List<Profile>, url: String = Repo.state.value.settings.testUrl): Map<Long, Int> {
        // This map is written from the handler callback. Ids that never report stay absent, and
        // callers treat that as failure.
        val results = ConcurrentHashMap<Long, Int>()
        val st = Repo.state.value.settings
        try {
            // Profiles go in as a comma-joined id list, so ids 3 and 7 become "3,7". The timeout
            // is the larger of the two settings, so 5000 and 8000 give 8000. A concurrency setting
            // of 1 is raised to 4.
            Nbtest.urlTest(
                profiles.joinToString(",") { it.id.toString() },
                url,
                // A user-configured timeout can be longer than the selection budget.
                maxOf(Prefs.autoSelectTimeout.value, st.testTimeout),
                st.testConcurrency.coerceAtLeast(4),
                object : LatencyHandler {
                    override fun onStart(id: Long) { }
                    // Every reported result is stored, failures included; callers keep only ms >
                    // 0, so err is not used.
                    override fun onResult(id: Long, ms: Int, err: String) {
                        results[id] = ms
                    }
                },
            )
        } catch (e: Throwable) {
            DebugLog.note("auto select: url test failed: $e")
        }
        // A failure inside the test returns whatever results had arrived by then, possibly none.
        return results
    }

    /** The core's fallback test endpoint for the configured test URL. */
    private fun fallbackUrl(): String = Nbcore.fallbackTestURL(Repo.state.value.settings.testUrl)

    /** Whether the active network reports internet capability. */
    private fun hasNetwork(): Boolean {
        val connectivity = App.connectivity
        val network = connectivity.activeNetwork ?: return false
        // A missing network or missing capabilities both count as offline.
        val caps = connectivity.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Whether any well-known public DNS server accepts a TCP connection.
     * IPs rather than hostnames, so a DNS failure is not mistaken for a
     * missing network.
     */
    private fun directReachable(): Boolean {
        // Each probe has a 2-second connect timeout, so three dead probes cost about 6 seconds;
        // any stops at the first success.
        // The system property nextbox.probes ("host:port,host:port") replaces the list, so a run
        // can point the probes at this machine.
        val probes = System.getProperty("nextbox.probes")?.split(",")
            ?.map { it.substringBeforeLast(':') to it.substringAfterLast(':').toInt() }
            ?: listOf("223.5.5.5" to 53, "1.1.1.1" to 53, "119.29.29.29" to 53)
        return probes.any { (host, port) ->
            runCatching {
                Socket().use { it.connect(InetSocketAddress(host, port), 2_000) }
                true
            }.getOrDefault(false)
        }
    }

    /**
     * Runs on the IO dispatcher because the URL tests and socket probes block.
     */
    suspend fun check(): Outcome = withContext(Dispatchers.IO) {
        val st = Repo.state.value
        // Nothing to pick in direct mode or while a policy group is selected.
        if (st.settings.routeMode == "direct") return@withContext Outcome.Kept
        if (st.selectedPolicy != 0L) return@withContext Outcome.Kept
        // A node cannot be tested without a network, and "节点不通" is a
        // wrong diagnosis to hand the user in that case.
        if (!hasNetwork()) {
            return@withContext Outcome.NoNode(
                T("手机现在没有联网，请检查 Wi-Fi 或移动数据。"),
            )
        }

        val all = Repo.allProfiles()
        // current is null when the selected id matches no profile; all groups are then in scope.
        val current = all.firstOrNull { it.id == st.selectedId }
        if (current != null && works(current)) return@withContext Outcome.Kept

        // Unless every group is allowed, stay within the current node's group.
        val allGroups = Prefs.autoSelectAll.value
        val scope = if (!allGroups && current != null) all.filter { it.groupId == current.groupId } else all
        // Stored latencies of zero or less sort last, so 120, 0, 80 are tried in the order 80,
        // 120, 0.
        val candidates = scope.filter { it.id != current?.id }
            // Try what looks best on paper first; that number can be wrong
            // either way, which is what this function exists to find out.
            .sortedBy { it.latency.takeIf { ms -> ms > 0 } ?: Int.MAX_VALUE }
            // Cap how many nodes one round tests.
            .take(MAX_CANDIDATES)

        // With no candidates, testing is skipped and the result falls through to NoNode.
        var results = if (candidates.isEmpty()) emptyMap() else test(candidates)
        // If nothing answered the configured endpoint, retry with the fallback one.
        if (candidates.isNotEmpty() && results.values.none { it > 0 }) {
            results = test(candidates, fallbackUrl())
        }
        // The lowest positive latency wins.
        val best = results.filterValues { it > 0 }.minByOrNull { it.value }
            ?: return@withContext Outcome.NoNode(
                // If the network itself can't get out, no node is to blame.
                if (!directReachable()) T("手机网络连不上外网，请检查 Wi-Fi 或移动数据。")
                else {
                    // The current node is counted too, because works already tested it.
                    val tried = candidates.size + (if (current != null) 1 else 0)
                    val scopeName = if (Prefs.autoSelectAll.value || current == null) T("所有分组")
                        else T("「%s」", groupName(current, st))
                    T("%s里试了 %d 个节点，都连不上。手机网络正常，可能是订阅过期或节点在维护，可以先更新订阅再试。", scopeName, tried)
                },
            )
        // best.key comes from testing candidates, so first always finds a match.
        val picked = candidates.first { it.id == best.key }
        Repo.select(picked.id)
        Outcome.Switched(current?.name ?: "", picked.name, best.value)
    }

    /**
     * Gives an empty string when no group has the profile's groupId.
     */
    private fun groupName(current: Profile, st: dev.ralmevo.nextbox.data.AppState): String =
        st.groups.firstOrNull { it.id == current.groupId }?.displayName ?: ""

    /** Whether the currently selected node works. */
    suspend fun selectedWorks(): Boolean = withContext(Dispatchers.IO) {
        val st = Repo.state.value
        // No selection, or a selected id that matches no profile, counts as not working.
        val p = Repo.allProfiles().firstOrNull { it.id == st.selectedId } ?: return@withContext false
        works(p)
    }
}
