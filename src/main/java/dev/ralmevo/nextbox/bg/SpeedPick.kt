/*
 * Picks the best node of one policy group in the running box. It parses the node map, waits for
 * other tests to clear, measures latency, and unless forced also measures speed on a shortlist. It
 * then lets Nbcore choose and applies the choice through a command client. After each slow stage
 * it checks that the box is still started and returns quietly if not.
 */
package dev.ralmevo.nextbox.bg

import android.util.Log

import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.libbox.CommandClientOptions
import dev.ralmevo.nextbox.libbox.Libbox
import dev.ralmevo.nextbox.nbcore.Nbcore

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Measures latency and speed of a policy group's nodes, then selects the best one in the running box. */
object SpeedPick {
  private const val TAG = "NextBox"
  /**
   * Ten minutes, the longest wait for other tests to finish.
   */
  private const val WAIT = 10 * 60_000L

  suspend fun run(gid: Long, tag: String, config: String, onTag: Long, top: Int, force: Boolean) {
    // config is a JSON object mapping node ids to outbound tags
    val nodes = runCatching {
      Json.parseToJsonElement(config).jsonObject.entries
        .mapNotNull { (k, v) -> k.toLongOrNull()?.let { it to v.jsonPrimitive.content } }.toMap()
    }.getOrDefault(emptyMap())
    if (nodes.isEmpty()) return
    // Wait until no latency, speed or unlock test is running; give up after WAIT or when the box stops.
    val deadline = System.currentTimeMillis() + WAIT
    while (Repo.testing.value.isNotEmpty() || Repo.speedRun.value != null || Repo.unlockRun.value.isNotEmpty()) {
      if (System.currentTimeMillis() > deadline || Box.status.value != Status.Started) return
      delay(5_000)
    }
    val latency = ConcurrentHashMap<Long, Int>()
    // A null job ends the run; callbacks may arrive concurrently, hence the concurrent maps.
    Repo.testLatency(nodes.keys.toList(), mode = "url") { id, d -> latency[id] = d }?.join() ?: return
    if (Box.status.value != Status.Started) return
    val sizes = ConcurrentHashMap<Long, Long>()
    if (!force) {
      // With force set this is skipped, so the choice rests on latency alone with empty sizes.
      Nbcore.speedCandidates(json(latency), onTag, top).split(",").mapNotNull { it.toLongOrNull() }.let { cand ->
        Repo.testSpeed(cand) { id, kbps -> sizes[id] = kbps }?.join()
      }
      if (Box.status.value != Status.Started) return
    }
    val pick = Nbcore.choosePolicyMember(gid, onTag, json(latency), json(sizes))
    val node = nodes[pick] ?: return
    // Nothing to switch when the pick is already the current node.
    if (pick == onTag) return
    val c = Libbox.newCommandClient(BoxRunner.QuietHandler(), CommandClientOptions())
    val applied = runCatching {
      c.connect()
      c.selectOutbound(tag, node)
    }.onFailure { Log.w(TAG, "speed pick $tag", it) }.isSuccess
    // Disconnect always runs, whether or not the selection succeeded.
    runCatching { c.disconnect() }
    if (!applied) return
    // The choice is recorded in Nbcore only once the box accepted it; failures here are ignored.
    runCatching { Nbcore.selectPolicyNode(gid, pick) }
    // Reload policies so the new selection is shown.
    Repo.loadPolicies()
  }

  /**
   * For example, {3=120, 7=85} becomes {"3":120,"7":85}.
   */
  private fun json(m: Map<Long, Number>): String =
    m.entries.joinToString(",", "{", "}") { (k, v) -> "\"$k\":$v" }
}
