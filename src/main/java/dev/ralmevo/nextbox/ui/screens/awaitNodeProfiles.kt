package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import dev.ralmevo.nextbox.data.Profile
import kotlinx.coroutines.flow.first

// Suspends until the observed profile list contains the target node.
suspend fun awaitNodeProfiles(profiles: State<List<Profile>>, target: NodesReveal.Target): List<Profile> =
    snapshotFlow { profiles.value }.first { containsNode(it, target) }
