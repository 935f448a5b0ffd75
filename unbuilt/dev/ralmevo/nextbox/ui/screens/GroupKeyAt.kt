/*
 * Turns a per-group key function into an index-based key lookup over items.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Group

class GroupKeyAt(
    private val key: (Group) -> Any?,
    private val items: List<Group>,
) : (Int) -> Any? {

    override operator fun invoke(p1: Int): (Any?) = key(items[p1])
}
