/*
 * Formats byte counts, speeds, durations, dates and time since a timestamp for display; the
 * relative-time strings go through T for translation, and numbers are formatted with
 * Locale.US.
 */
package dev.ralmevo.nextbox.ui

import java.util.Calendar
import java.util.Locale

fun fmtAgo(epochSeconds: Long): String {
    // Zero or negative timestamps are treated as never updated.
    if (epochSeconds <= 0L) return T("从未更新")
    // A timestamp in the future gives a negative elapsed time and falls into the first bucket.
    val elapsed = System.currentTimeMillis() / 1000L - epochSeconds
    return when {
        elapsed < 60L -> T("刚刚更新")
        elapsed < 3600L -> T("%d 分钟前更新", elapsed / 60L)
        elapsed < 86400L -> T("%d 小时前更新", elapsed / 3600L)
        else -> T("%d 天前更新", elapsed / 86400L)
    }
}

fun fmtBytes(bytes: Long): String {
    if (bytes < 1024L) return "$bytes B"
    val units = arrayOf("KB", "MB", "GB", "TB")
    // Trace: 1536 gives 1.5 and "1.5 KB"; 150000 gives 146.48 and "146 KB". The loop stops at
    // TB, so 2^50 bytes shows as "1024 TB".
    var value = bytes / 1024.0
    var unitIndex = 0
    while (value >= 1024.0 && unitIndex < 3) {
        value /= 1024.0
        unitIndex++
    }
    // Values of 100 or more drop the decimal so the text stays short.
    return if (value >= 100.0) {
        String.format(Locale.US, "%.0f %s", value, units[unitIndex])
    } else {
        String.format(Locale.US, "%.1f %s", value, units[unitIndex])
    }
}

fun fmtDate(epochSeconds: Long): String {
    val calendar = Calendar.getInstance()
    // Uses the device's default time zone, so the same timestamp can show a different day on
    // another device.
    calendar.timeInMillis = epochSeconds * 1000L
    // Calendar months are zero-based, hence the +1.
    return String.format(
        Locale.US, "%04d-%02d-%02d",
        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
    )
}

fun fmtDuration(seconds: Long): String {
    // Hours don't wrap at 24: 90000 gives "25:00:00", and 3725 gives "01:02:05".
    val hours = seconds / 3600L
    val minutes = seconds % 3600L / 60L
    val secs = seconds % 60L
    return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs)
}

fun fmtSpeed(bytesPerSecond: Long): String = fmtBytes(bytesPerSecond) + "/s"
