package dev.ralmevo.nextbox.ui

/**
 * Helpers for the typed toasts the screens use, plus `operator fun invoke(message: String)` for terse
 * info-only messages.
 */
class Toaster(private val post: (ToastData) -> Unit) : (String) -> Unit {
    /** Posts an info toast. */
    override operator fun invoke(message: String) = post(ToastData(message, ToastKind.Info, null, null))

    /** Posts a success toast, optionally with a subline and a tappable action. */
    fun ok(message: String, sub: String? = null, onAction: (() -> Unit)? = null) =
        post(ToastData(message, ToastKind.Ok, sub, onAction))

    /** Posts an error toast, optionally with a subline and a tappable action. */
    fun error(message: String, sub: String? = null, onAction: (() -> Unit)? = null) =
        post(ToastData(message, ToastKind.Error, sub, onAction))
}
