/*
 * Adapts a per-item key function to index-based lookup by reading the item at that list position.
 */
package dev.ralmevo.nextbox.ui.screens

class NodesScreenItemsDefault6(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Any?, Any?> {
    fun invoke(index: Int): Any? = key(items[index])
    /**
     * A non-Number argument throws ClassCastException, and an index outside items throws from the
     * list lookup.
     */
    override fun invoke(value: Any?): Any? = invoke((value as Number).toInt()) }
