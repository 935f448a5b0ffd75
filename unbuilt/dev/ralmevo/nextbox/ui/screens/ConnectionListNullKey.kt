/*
 * Key function that ignores its item and always yields null.
 */
package dev.ralmevo.nextbox.ui.screens

object ConnectionListNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
