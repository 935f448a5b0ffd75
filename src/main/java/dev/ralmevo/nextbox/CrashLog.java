/*
 * Keeps one crash report in last-crash.txt under the app's files directory. install wraps the
 * existing default uncaught-exception handler. On a crash it first writes the app version, the
 * Android release and API level, the device maker and model, the thread name and the stack trace,
 * and only then passes the crash on to the earlier handler. On a later run, pending reads that
 * report back and clear deletes it.
 */
package dev.ralmevo.nextbox;

import android.os.Build;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class CrashLog {
    public static final int $stable = 0;
    public static final CrashLog INSTANCE = new CrashLog();

    private CrashLog() {
    }

    private final File getFile() {
        return new File(App.Companion.getApp().getFilesDir(), "last-crash.txt");
    }

    /**
     * Every delete error is swallowed. A missing file makes delete return false, which is not an
     * error here.
     */
    public final void clear() {
        try {
            getFile().delete();
        } catch (Throwable th) {
        }
    }

    public final void install() {
        // Read once at install time. This is the handler that gets every crash after the report is
        // written.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Writes the crash report first, then hands the crash on to the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                StringWriter writer = new StringWriter();
                PrintWriter sw = new PrintWriter(writer);
                throwable.printStackTrace(sw);
                String stackTrace = writer.toString();
                // The stack trace is cut to its first 16000 characters before it is written.
                FilesKt.writeText(getFile(), "NextBox 2.4.4 (20404)\nAndroid " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "), " + Build.MANUFACTURER + " " + Build.MODEL + "\nThread: " + thread.getName() + "\n\n" + StringsKt.take(stackTrace, 16000), Charsets.UTF_8);
            } catch (Throwable th) {
            }
            // This runs even when writing the report failed, because the catch above swallows
            // every Throwable.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    /** Returns null when no report exists or when reading fails. */
    public final String pending() {
        try {
            File file = getFile();
            return file.exists() ? FilesKt.readText(file, Charsets.UTF_8) : null;
        } catch (Throwable th) {
            return null;
        }
    }
}
