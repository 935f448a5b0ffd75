/*
 * Holds one app's package name, label, system flag and optional icon bitmap.
 */
package dev.ralmevo.nextbox.ui.screens

import android.graphics.Bitmap

/**
 * The icon is nullable, so any code that uses it must handle a missing bitmap.
 */
internal data class AppItem(val pkg: String, val label: String, val system: Boolean, val icon: Bitmap?)
