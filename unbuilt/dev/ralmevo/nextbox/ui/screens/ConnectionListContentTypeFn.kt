/*
 * Maps a connection-list index to the content type computed for the item at that position.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.DisallowComposableCalls

class ConnectionListContentTypeFn(
    private val contentType: (
        @DisallowComposableCalls
        (item: Any) -> Any?
    ),
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
