/*
 * Always returns null for any item, ignoring the argument it receives.
 */
package dev.ralmevo.nextbox.ui.screens

object NodesScreenItemsDefault5 : Function1<Any?, Nothing?> { override fun invoke(item: Any?): Nothing? = null }
