/*
 * Maps a connection-list index to the key of the item there.
 */
package dev.ralmevo.nextbox.ui.screens

class ConnectionListKeyFn(
    private val key: (item: Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
