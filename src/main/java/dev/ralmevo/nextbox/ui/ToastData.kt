/*
 * Immutable toast payload holding the message text, its kind, and an optional action label with
 * its callback.
 */
package dev.ralmevo.nextbox.ui

/** Only text and kind are required; action and onAction may stay null. */
class ToastData(
    val text: String,
    val kind: ToastKind,
    val action: String?,
    val onAction: (() -> Unit)?,
)
