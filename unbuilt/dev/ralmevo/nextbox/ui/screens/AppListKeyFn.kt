/*
 * Maps a lazy-list index to the key of the app entry at that position.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.bg.AppTraffic

class AppListKeyFn(
    private val key: (item: AppTraffic.Use) -> Any,
    private val items: List<AppTraffic.Use>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
