/*
 * The app-wide toast channel: screens read LocalToast and post typed messages through its
 * Toaster; the shell provides the Toaster that shows them.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The default is built once and shared by every reader outside a provider. Without a provided
 * handler, messages are dropped.
 */
val LocalToast = staticCompositionLocalOf { Toaster {} }
