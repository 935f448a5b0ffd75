/*
 * Maps a lazy-list index to the content type of the app entry there, and the index must lie within
 * items.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.DisallowComposableCalls
import dev.ralmevo.nextbox.bg.AppTraffic

class AppListContentTypeFn(
    private val contentType: (
        @DisallowComposableCalls
        (item: AppTraffic.Use) -> Any?
    ),
    private val items: List<AppTraffic.Use>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
