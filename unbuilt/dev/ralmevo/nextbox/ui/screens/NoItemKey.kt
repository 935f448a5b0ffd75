/*
 * Key lambda that ignores its item and always yields null.
 */
package dev.ralmevo.nextbox.ui.screens

private val NoItemKey: (Any?) -> Nothing? = { null }
