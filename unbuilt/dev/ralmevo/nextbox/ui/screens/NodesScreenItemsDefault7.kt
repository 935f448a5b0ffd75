/*
 * Adapts a per-item content-type function to index-based lookup by reading the item at that list
 * position.
 */
package dev.ralmevo.nextbox.ui.screens

class NodesScreenItemsDefault7(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Any?, Any?> {
    fun invoke(index: Int): Any? = contentType(items[index])
    override fun invoke(value: Any?): Any? = invoke((value as Number).toInt()) }
