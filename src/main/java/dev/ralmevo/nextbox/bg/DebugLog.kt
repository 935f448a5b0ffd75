/*
 * Gives the path of box.log in the app's files directory. note sends messages only to the Android
 * log, under the tag NextBox, and never writes to that file.
 */
package dev.ralmevo.nextbox.bg

import android.util.Log
import dev.ralmevo.nextbox.App
import java.io.File

object DebugLog {
    private const val KEEP = 8388608L
    private const val MAX = 20971520L

    val file: File get() = File(App.app.filesDir, "box.log")

    fun trim() {
    }

    fun note(message: String) {
        Log.i("NextBox", message)
    }
}
