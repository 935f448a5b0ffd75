/*
 * One app entry: package, label, system flag and nullable icon.
 */
package dev.ralmevo.nextbox.ui.screens

import android.graphics.Bitmap

data class AppItem(
    val pkg: String,
    val label: String,
    val system: Boolean,
    val icon: Bitmap?,
)
