/*
 * Repo keeps app state in StateFlows and forwards edits to Nbcore through call, which returns a
 * Result. Saves that can change the running configuration (rules, the selected node or chain, a
 * policy in use) ask Box to reload only after they succeed. Background reloads and clash reviews
 * run on a scope that lives for the whole app.
 */
package dev.ralmevo.nextbox.data

import dev.ralmevo.nextbox.bg.Box
import dev.ralmevo.nextbox.nbcore.Nbcore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

object Repo {

    /**
     * SupervisorJob keeps one failing launched job from cancelling the other jobs in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _state = MutableStateFlow(AppState())

    /**
     * Starts null rather than empty, and selectGroupNow replaces it with the nodes of the chosen
     * group.
     */
    private val _profiles = MutableStateFlow<List<Profile>?>(null)

    private val _allNodes = MutableStateFlow<List<Profile>>(emptyList())

    /**
     * Holds the ids of nodes whose clash review is still running, so reviewClash skips repeat
     * requests.
     */
    private val _updating = MutableStateFlow<Set<Long>>(emptySet())

    private val _editGroup = MutableStateFlow<Long?>(null)

    fun requestEditGroup(id: Long?) {
        _editGroup.value = id
    }

    suspend fun saveRules(rules: List<Rule>, scenes: List<Scene>?): Result<Unit> {
        val cfg = nbJson.encodeToString(ListSerializer(Rule.serializer()), rules)
        // When scenes is null, an empty string is passed to Nbcore instead of an encoded list.
        val scn = scenes?.let { nbJson.encodeToString(ListSerializer(Scene.serializer()), it) } ?: ""
        return call { Nbcore.rulesSave(cfg, scn) }
            .also { if (it.isSuccess) Box.reloadIfRunning() }
    }

    suspend fun reorderGroups(ids: List<Long>) = call { Nbcore.groupsReorder(ids) }
    suspend fun reorderProfiles(ids: List<Long>) = call { Nbcore.nodesReorder(ids) }

    suspend fun saveChain(id: Long, groupId: Long, name: String, memberIds: List<Long>): Result<Profile> =
        call { Nbcore.chainSave(id, groupId, name, memberIds) }
            .also { if (it.isSuccess && it.getOrThrow().id == _state.value.selectedId) Box.reloadIfRunning() }

    // No-op if this node is already being reviewed; otherwise mark it in flight and
    // review it in the background so other requests proceed meanwhile.
    fun reviewClash(id: Long) {
        if (id in _updating.value) return
        _updating.update { it + id }
        scope.launch {
            val r = kotlinx.coroutines.withContext(Dispatchers.IO) { Nbcore.reviewClash(id) }
            _updating.update { it - id }
            when (r) {
                is Nbcore.Res.Ok -> if (r.value) {
                    if (id == _state.value.selectedId) Box.reloadIfRunning()
                    _state.update { it.copy(lastUpdateAt = System.currentTimeMillis()) }
                }
                else -> {}
            }
        }
    }

    suspend fun selectGroup(id: Long) = call { Nbcore.selectGroup(id) }

    // Switch the current group locally; nothing to do if it is already current.
    fun selectGroupNow(id: Long) {
        if (_state.value.currentGroupId == id) return
        _state.update { it.copy(currentGroupId = id) }
        // re-filter from the nodes already in memory, then reload the group in the background
        _profiles.value = _allNodes.value.filter { it.groupId == id }
        scope.launch { kotlinx.coroutines.withContext(Dispatchers.IO) { loadProfiles(id) } }
    }

    suspend fun select(id: Long) =
        call { Nbcore.select(id) }
            .also { if (it.isSuccess) Box.reloadIfRunning() }

    suspend fun saveProfile(profile: Profile): Result<Profile> =
        call { Nbcore.profileSave(profile) }
            .also { if (it.isSuccess && it.getOrNull()?.id == _state.value.selectedId) Box.reloadIfRunning() }

    suspend fun savePolicy(policy: Policy): Result<Policy> =
        call { Nbcore.policySave(policy) }
            .also { loadPolicies(); if (it.isSuccess && Nbcore.policyUsed(it.getOrThrow().id)) Box.reloadIfRunning() }

    suspend fun selectPolicyNode(groupId: Long, nodeId: Long) =
        call { Nbcore.selectPolicyNode(groupId, nodeId) }
            .also { loadPolicies(); if (it.isSuccess && Nbcore.policyUsed(groupId)) Box.reloadIfRunning() }

    suspend fun resetUsage() = call { Nbcore.resetUsage() }
}
