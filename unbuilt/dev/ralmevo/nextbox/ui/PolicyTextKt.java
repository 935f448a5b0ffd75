/*
 * Turns a policy's settings into short localized texts: its mode name, its schedule or interval,
 * and when the next daily test is due. dailyTimes normalises the stored time strings.
 * nextDailyTest and policyHow both build on it, so the same filtered, padded and sorted list
 * drives the description and the next-run text. All wording passes through I18nKt.T.
 */
package dev.ralmevo.nextbox.ui;

import dev.ralmevo.nextbox.data.PolicyView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.CollectionUtils;
import unnamed.ListUtils;
import unnamed.ObjectsUtil;
import unnamed.TextUtils;

public final class PolicyTextKt {
    /** Valid "H:MM"/"HH:MM" times, padded to five characters, de-duplicated and sorted; "21:00" if none. */
    public static final List<String> dailyTimes(List<String> times) {
        ArrayList<String> valid = new ArrayList<>();
        Iterator<String> iterator = times.iterator();
        while (iterator.hasNext()) {
            String time = iterator.next();
            // The pattern is compiled again for each element; matches() needs the whole string to
            // fit, so "9:30" and "09:30" pass but "9:5" and " 9:30" do not.
            Pattern pattern = Pattern.compile("\\d{1,2}:\\d{2}");
            if (pattern.matcher(time).matches()) {
                valid.add(time);
            }
        }
        ArrayList<String> padded = new ArrayList<>(ListUtils.sizeOrDefault(valid, 10));
        int size = valid.size();
        int index = 0;
        while (index < size) {
            String time = valid.get(index);
            index++;
            // Padding every entry to five characters gives the same width throughout, so sorting
            // the strings orders them by time and nextDailyTest can read the hours from positions
            // 0 to 2 and the minutes from 3.
            padded.add(TextUtils.padStart(5, time));
        }
        // Duplicates are removed after padding, so "9:30" and "09:30" collapse into one entry.
        List<String> result = CollectionUtils.sorted(CollectionUtils.toList(CollectionUtils.toMutableSet(padded)));
        // The same fallback applies when the input is empty or every entry is invalid.
        return result.isEmpty() ? ListUtils.singleList("21:00") : result;
    }

    /** The next scheduled time today, or else the earliest time tomorrow. */
    public static final String nextDailyTest(List<String> times) {
        Calendar calendar = Calendar.getInstance();
        int hourMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60;
        // Minutes since midnight; for example, 14:05 gives 845.
        int now = calendar.get(Calendar.MINUTE) + hourMinutes;
        List<String> daily = dailyTimes(times);
        Iterator<String> iterator = daily.iterator();
        String next;
        String time;
        int minutes;
        do {
            if (!iterator.hasNext()) {
                next = null;
                break;
            }
            next = iterator.next();
            time = next;
            minutes = Integer.parseInt(time.substring(0, 2)) * 60;
        } while (Integer.parseInt(time.substring(3)) + minutes <= now);
        if (next != null) {
            return I18nKt.T("\u4eca\u5929 %s", next);
        }
        // daily is never empty, so get(0) always finds an element.
        return I18nKt.T("\u660e\u5929 %s", daily.get(0));
    }

    /** One-line description of a policy: its mode and schedule or interval. */
    public static final String policyHow(PolicyView view) {
        // For select, schedule and interval are not shown at all.
        if (ObjectsUtil.areEqual(view.getMode(), "select")) {
            return policyMode(view.getMode());
        }
        if (ObjectsUtil.areEqual(view.getSchedule(), "daily")) {
            return I18nKt.T("%s \u00b7 \u6bcf\u5929 %s", policyMode(view.getMode()),
                    CollectionUtils.joinToString(dailyTimes(view.getTimes()), I18nKt.T("\u3001"), null, null, null, 62));
        }
        String mode = policyMode(view.getMode());
        boolean speed = ObjectsUtil.areEqual(view.getMode(), "speed");
        // Used when the stored interval is zero or negative.
        int minutes = 10;
        Integer positive = null;
        int interval = view.getInterval();
        // Example: speed with interval 0 shows 30 and with 45 shows 45; any other mode with
        // interval 0 shows 10.
        if (speed) {
            Integer boxed = interval;
            if (interval > 0) {
                positive = boxed;
            }
            if (positive != null) {
                minutes = positive;
            }
            // Speed tests run at most every 30 minutes.
            minutes = Math.max(30, minutes);
        } else {
            Integer boxed = interval;
            if (interval > 0) {
                positive = boxed;
            }
            if (positive != null) {
                minutes = positive;
            }
        }
        return I18nKt.T("%s \u00b7 \u6bcf %d \u5206\u949f", mode, Integer.valueOf(minutes));
    }

    public static final String policyMode(String mode) {
        // A null mode throws NullPointerException from the string switch.
        switch (mode) {
            case "speed":
                return I18nKt.T("\u4e0b\u8f7d\u6700\u5feb");
            case "fallback":
                return I18nKt.T("\u6309\u987a\u5e8f");
            case "select":
                return I18nKt.T("\u624b\u52a8\u9009\u62e9");
            default:
                // Any mode other than the three listed, including an unknown value, gets this
                // label.
                return I18nKt.T("\u5ef6\u8fdf\u6700\u4f4e");
        }
    }
}
