/*
 * Exposes profiles as a Kotlin Grouping keyed by region, so eachCount, fold or aggregate can group
 * them.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.Profile

class ProfileRegionGrouping(
    private val source: Iterable<Profile>,
) : Grouping<Profile, String> {
    override fun sourceIterator(): Iterator<Profile> = source.iterator()

    override fun keyOf(element: Profile): String = element.region
}
