/*
 * Formats byte counts, speeds, durations, dates and time since a timestamp for display; the
 * relative-time strings go through I18nKt.T for translation, and numbers are formatted with
 * Locale.US.
 */
package dev.ralmevo.nextbox.ui;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import unnamed.Utils;

public final class FormatKt {
    public static final String fmtAgo(long epochSeconds) {
        // Zero or negative timestamps are treated as never updated.
        if (epochSeconds <= 0L) {
            return I18nKt.T("\u4ece\u672a\u66f4\u65b0");
        }
        // A timestamp in the future gives a negative elapsed time and falls into the first bucket.
        long elapsed = System.currentTimeMillis() / 1000L - epochSeconds;
        if (elapsed < 60L) {
            return I18nKt.T("\u521a\u521a\u66f4\u65b0");
        }
        if (elapsed < 3600L) {
            return I18nKt.T("%d \u5206\u949f\u524d\u66f4\u65b0", Long.valueOf(elapsed / 60L));
        }
        if (elapsed < 86400L) {
            return I18nKt.T("%d \u5c0f\u65f6\u524d\u66f4\u65b0", Long.valueOf(elapsed / 3600L));
        }
        return I18nKt.T("%d \u5929\u524d\u66f4\u65b0", Long.valueOf(elapsed / 86400L));
    }

    public static final String fmtBytes(long bytes) {
        if (bytes < 1024L) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // Trace: 1536 gives 1.5 and "1.5 KB"; 150000 gives 146.48 and "146 KB". The loop stops at
        // TB, so 2^50 bytes shows as "1024 TB".
        double value = bytes / 1024.0;
        int unitIndex = 0;
        for (; value >= 1024.0 && unitIndex < 3; value /= 1024.0, unitIndex++) {}
        // Values of 100 or more drop the decimal so the text stays short.
        if (value >= 100.0) {
            return String.format(Locale.US, "%.0f %s",
                    Arrays.copyOf(new Object[]{Double.valueOf(value), units[unitIndex]}, 2));
        }
        return String.format(Locale.US, "%.1f %s",
                Arrays.copyOf(new Object[]{Double.valueOf(value), units[unitIndex]}, 2));
    }

    public static final String fmtDate(long epochSeconds) {
        Object[] parts = new Object[3];
        Calendar calendar = Calendar.getInstance();
        // Uses the device's default time zone, so the same timestamp can show a different day on
        // another device.
        calendar.setTimeInMillis(epochSeconds * 1000L);
        Locale locale = Locale.US;
        parts[0] = calendar.get(1);
        // Calendar months are zero-based, hence the +1.
        parts[1] = calendar.get(2) + 1;
        parts[2] = calendar.get(5);
        return String.format(locale, "%04d-%02d-%02d", Arrays.copyOf(parts, 3));
    }

    public static final String fmtDuration(long seconds) {
        Object[] parts = new Object[3];
        // Hours don't wrap at 24: 90000 gives "25:00:00", and 3725 gives "01:02:05".
        long hours = seconds / 3600L;
        long minutes = seconds % 3600L / 60L;
        long secs = seconds % 60L;
        Locale locale = Locale.US;
        parts[0] = hours;
        parts[1] = minutes;
        parts[2] = secs;
        return String.format(locale, "%02d:%02d:%02d", Arrays.copyOf(parts, 3));
    }

    public static final String fmtSpeed(long bytesPerSecond) {
        return Utils.concat(fmtBytes(bytesPerSecond), "/s");
    }
}
