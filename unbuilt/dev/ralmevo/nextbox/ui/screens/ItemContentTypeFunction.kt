/*
 * Index-based adapter that reads items[index] and passes it to contentType; out-of-range indexes
 * throw.
 */
package dev.ralmevo.nextbox.ui.screens

private class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
