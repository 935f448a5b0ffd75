/*
 * Imports a wallpaper from the given URI and shows a toast only on failure.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.Context
import android.net.Uri
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster
import dev.ralmevo.nextbox.ui.Wallpaper

suspend fun importWallpaperAndNotify(context: Context, dest: Uri, toast: Toaster) {
    Wallpaper.`import`(context, dest)
        .onFailure { toast.error(it.message ?: T("导入失败")) }
}
