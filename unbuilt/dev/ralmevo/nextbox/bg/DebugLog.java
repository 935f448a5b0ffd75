/*
 * Gives the path of box.log in the app's files directory. note sends messages only to the Android
 * log, under the tag NextBox, and never writes to that file.
 */
package dev.ralmevo.nextbox.bg;

import android.util.Log;

import dev.ralmevo.nextbox.App;

import java.io.File;

public final class DebugLog {
    public static final int $stable = 0;
    private static final long KEEP = 8388608;
    private static final long MAX = 20971520;
    public static final DebugLog INSTANCE = new DebugLog();

    private DebugLog() {
    }

    public final File getFile() {
        return new File(App.Companion.getApp().getFilesDir(), "box.log");
    }

    public final void trim() {
    }

    public final void note(String message) {
        Log.i("NextBox", message);
    }
}
