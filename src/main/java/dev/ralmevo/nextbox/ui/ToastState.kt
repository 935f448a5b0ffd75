/*
 * Holds the toast on screen in a mutable state cell that starts at null. The toaster stores a
 * non-null toast, dismiss puts null back, and current reads the cell.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ToastState {
    var current by mutableStateOf<ToastData?>(null)
        private set

    /**
     * Declared after current, so that cell is already set when the toaster posts into it. It only
     * stores non-null toasts, so only dismiss can clear the current toast.
     */
    val toaster = Toaster { current = it }

    fun dismiss() {
        current = null
    }
}
