/*
 * Maps a list index to the content-type lambda's result for that item.
 */
package dev.ralmevo.nextbox.ui.screens

/** LazyColumn content types for [items]. */
private class NodesItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? =
        contentType.invoke(items[i])
}
