/*
 * Turns a policy's settings into short localized texts: its mode name, its schedule or interval,
 * and when the next daily test is due. dailyTimes normalises the stored time strings.
 * nextDailyTest and policyHow both build on it, so the same filtered, padded and sorted list
 * drives the description and the next-run text. All wording passes through T.
 */
package dev.ralmevo.nextbox.ui

import dev.ralmevo.nextbox.data.PolicyView
import java.util.Calendar

private val dailyTime = Regex("\\d{1,2}:\\d{2}")

/** Valid "H:MM"/"HH:MM" times, padded to five characters, de-duplicated and sorted; "21:00" if none. */
fun dailyTimes(times: List<String>): List<String> {
    // matches() needs the whole string to fit, so "9:30" and "09:30" pass but "9:5" and " 9:30"
    // do not. Padding every entry to five characters gives the same width throughout, so sorting
    // the strings orders them by time and nextDailyTest can read the hours from positions 0 to 2
    // and the minutes from 3. Duplicates are removed after padding, so "9:30" and "09:30"
    // collapse into one entry.
    val result = times.filter { dailyTime.matches(it) }.map { it.padStart(5, '0') }.toSet().sorted()
    // The same fallback applies when the input is empty or every entry is invalid.
    return result.ifEmpty { listOf("21:00") }
}

/** The next scheduled time today, or else the first time tomorrow. */
fun nextDailyTest(times: List<String>): String {
    val calendar = Calendar.getInstance()
    // Minutes since midnight; for example, 14:05 gives 845.
    val now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
    val daily = dailyTimes(times)
    val next = daily.firstOrNull { it.substring(0, 2).toInt() * 60 + it.substring(3).toInt() > now }
    if (next != null) return T("今天 %s", next)
    // daily is never empty, so first always finds an element.
    return T("明天 %s", daily.first())
}

/** One-line description of a policy: its mode and schedule or interval. */
fun policyHow(view: PolicyView): String {
    // For select, schedule and interval are not shown at all.
    if (view.mode == "select") return policyMode(view.mode)
    if (view.schedule == "daily") {
        return T("%s · 每天 %s", policyMode(view.mode), dailyTimes(view.times).joinToString(T("、")))
    }
    // 10 is used when the stored interval is zero or negative. Example: speed with interval 0
    // shows 30 and with 45 shows 45; any other mode with interval 0 shows 10.
    var minutes = view.interval.takeIf { it > 0 } ?: 10
    // Speed tests run at most every 30 minutes.
    if (view.mode == "speed") minutes = maxOf(30, minutes)
    return T("%s · 每 %d 分钟", policyMode(view.mode), minutes)
}

fun policyMode(mode: String): String = when (mode) {
    "speed" -> T("下载最快")
    "fallback" -> T("按顺序")
    "select" -> T("手动选择")
    // Any mode other than the three listed, including an unknown value, gets this label.
    else -> T("延迟最低")
}
