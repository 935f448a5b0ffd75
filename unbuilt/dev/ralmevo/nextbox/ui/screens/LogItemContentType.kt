/*
 * Gives null as the content type for every index; an out-of-range index still throws.
 */
package dev.ralmevo.nextbox.ui.screens

class LogItemContentType(private val items: List<LogLine>) : Function1<Int, Any?> {
    override operator fun invoke(p1: Int): Any? {
        items.get(p1) // the item is read, but no content type is given
        return null
    }
}
