/*
 * Content-type lambda that gives every item the same null type.
 */
package dev.ralmevo.nextbox.ui.screens

private object NoContentType : (Any?) -> Any? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") i: Any?): Any? = null
}
