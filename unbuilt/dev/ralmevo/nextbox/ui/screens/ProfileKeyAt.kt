/*
 * Turns a per-profile key function into an index-based key lookup over items.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile

class ProfileKeyAt(
    private val key: (Profile) -> Any?,
    private val items: List<Profile>,
) : (Int) -> Any? {

    override operator fun invoke(p1: Int): (Any?) = key(items[p1])
}
