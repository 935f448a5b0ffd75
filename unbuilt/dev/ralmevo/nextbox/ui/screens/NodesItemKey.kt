/*
 * Maps a list index to the key lambda's result for that item.
 */
package dev.ralmevo.nextbox.ui.screens

/** Stable LazyColumn keys for [items]. */
private class NodesItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(i: Int): Any =
        key.invoke(items[i])
}
