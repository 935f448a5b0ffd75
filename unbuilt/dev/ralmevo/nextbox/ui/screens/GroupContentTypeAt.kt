/*
 * Adapts a per-group content-type function to an index-based lookup over the items list.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Group

class GroupContentTypeAt(
    private val contentType: (Group) -> Any?,
    private val items: List<Group>,
) : (Int) -> Any? {

    override operator fun invoke(p1: Int): (Any?) = contentType(items[p1])
}
