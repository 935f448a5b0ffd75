/*
 * Adapts a per-profile content-type function to an index-based lookup over the items list.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile

class ProfileContentTypeAt(
    private val contentType: (Profile) -> Any?,
    private val items: List<Profile>,
) : (Int) -> Any? {

    override operator fun invoke(p1: Int): (Any?) = contentType(items[p1])
}
