/*
 * Tells whether any profile in the list has the target's node id.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile

fun containsNode(list: List<Profile>, target: NodesReveal.Target): Boolean = list.any { it.id == target.node }
