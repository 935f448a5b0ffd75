package dev.ralmevo.nextbox.ui.screens

import unnamed.jo0
import unnamed.xo0

/**
 * Produces a list item key from its index by passing both the index and the item at that index to
 * key. An index outside items throws.
 */
class RulesScreenItemKey(
    private val key: xo0,
    private val items: List<Any?>
) : jo0 {
    fun invoke(index: Int): Any? {
        return key.invoke(index, items[index])
    }

    /**
     * Accepts any boxed number and uses its Int value.
     */
    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }
}
