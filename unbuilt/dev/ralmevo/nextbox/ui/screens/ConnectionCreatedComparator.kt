/*
 * Sorts Conn items by descending createdAt, and any non-Conn item makes the cast throw.
 */
package dev.ralmevo.nextbox.ui.screens

class ConnectionCreatedComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        (b as Conn).createdAt.compareTo((a as Conn).createdAt) // newest first
}
