/*
 * Lets applyBulk be passed as a plain click handler.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import dev.ralmevo.nextbox.ui.Toaster

/**
 * Keeps the bulk flags, the value map and the kind list so that applyBulk always works on the same
 * live state objects.
 */
internal class ApplyBulkAction(
    private val bulkDelegate: MutableState<Boolean>,
    private val values: SnapshotStateMap<String, Any?>,
    private val kinds: SnapshotStateList<String>,
    private val bulkOpenDelegate: MutableState<Boolean>,
    private val toast: Toaster,
) : () -> Unit {
    /**
     * Passes the holders rather than their values, so applyBulk can read and update the bulk flags
     * itself.
     */
    override fun invoke() {
        applyBulk(
            bulk = bulkDelegate,
            values = values,
            kinds = kinds,
            bulkOpen = bulkOpenDelegate,
            toast = toast,
        )
    }
}
