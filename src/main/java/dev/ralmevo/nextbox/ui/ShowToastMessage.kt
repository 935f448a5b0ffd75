/*
 * Shows a message as a snackbar, first dismissing any snackbar already on screen so the new one
 * isn't queued.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.material3.SnackbarHostState

internal suspend fun showToast(snackbar: SnackbarHostState, msg: String) {
    snackbar.currentSnackbarData?.dismiss()
    snackbar.showSnackbar(msg)
}
