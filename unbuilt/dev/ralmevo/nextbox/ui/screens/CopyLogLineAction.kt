/*
 * Copies one log line's plain text to the clipboard with the label NextBox, then reports it
 * through toast.ok.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.ClipData
import dev.ralmevo.nextbox.App
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.Toaster

internal class CopyLogLineAction(private val line: LogLine, private val toast: Toaster) :
    Function0<Unit> {
    override operator fun invoke() {
        App.Companion.getClipboard()
            .setPrimaryClip(ClipData.newPlainText("NextBox", line.plain()))
        toast.ok(T("已复制这一行"))
    }
}
