/*
 * Turns an (index, line) key function into an index-only one by reading items[index] first.
 */
package dev.ralmevo.nextbox.ui.screens

class LogItemKey(private val key: Function2<Int, LogLine, Any>, private val items: List<LogLine>) :
    Function1<Int, Any> {
    override operator fun invoke(p1: Int): Any {
        return key.invoke(p1, items.get(p1))
    }
}
