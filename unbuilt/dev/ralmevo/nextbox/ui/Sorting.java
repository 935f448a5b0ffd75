/*
 * Supplies the sort-direction logic shared by list screens. The direction strings "", "asc" and
 * "desc" cycle through next or nextHighFirst and map to an icon and a translated label. They also
 * drive bySpeed and byLatency, which reorder a list by a numeric key read through a Function1.
 * keyLabel maps key names to labels. The singleton holds no state, so every method depends only on
 * its arguments.
 */
package dev.ralmevo.nextbox.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import unnamed.Collections2;
import unnamed.Function1;
import unnamed.ImageVector;
import unnamed.BorderModifier;

public final class Sorting {

    public static final int $stable = 0;

    public static final Sorting INSTANCE = new Sorting();

    private Sorting() {
    }

    /**
     * Cycles "" to "asc" to "desc" and back to "". Any other string, such as "ASC", also yields
     * "". A null dir throws because equals is called on it.
     */
    public final String next(String dir) {
        if (dir.equals("")) {
            return "asc";
        }
        return dir.equals("asc") ? "desc" : "";
    }

    /**
     * Same three-step cycle starting from the high end: "" to "desc" to "asc" to "".
     */
    public final String nextHighFirst(String dir) {
        if (dir.equals("")) {
            return "desc";
        }
        return dir.equals("desc") ? "asc" : "";
    }

    /**
     * Anything other than "asc" or "desc", including "", gets the neutral icon.
     */
    public final ImageVector icon(String dir) {
        return dir.equals("asc") ? NbIcons.INSTANCE.getSortAsc() : dir.equals("desc") ? NbIcons.INSTANCE.getSortDesc() : NbIcons.INSTANCE.getSortNone();
    }

    public final String dirLabel(String dir) {
        return dir.equals("asc") ? I18nKt.T("从低到高") : dir.equals("desc") ? I18nKt.T("从高到低") : I18nKt.T("正常顺序");
    }

    /**
     * An empty dir returns the caller's list object itself, cast, rather than a new list.
     */
    public final <T> List<T> bySpeed(List<? extends T> list, String dir, Function1 bps) {
        if (dir.length() == 0) {
            return (List<T>) list;
        }
        // Items without a measurement keep their order and go last.
        List<T> measured = new ArrayList<>();
        List<T> unmeasured = new ArrayList<>();
        for (T t : list) {
            // A key of zero or below counts as unmeasured. For example, keys 0, 5 and 3 under
            // "asc" give the items keyed 3, then 5, then 0.
            if (((Number) bps.invoke(t)).longValue() > 0L) {
                measured.add(t);
            } else {
                unmeasured.add(t);
            }
        }
        // Only "desc" reverses the comparison; every other non-empty dir sorts ascending.
        if (dir.equals("desc")) {
            measured = Collections2.sortedWith(measured, new Comparator<T>() {
                @Override
                public final int compare(T a, T b) {
                    return BorderModifier.compareValues((Comparable) bps.invoke(b), (Comparable) bps.invoke(a));
                }
            });
        } else {
            measured = Collections2.sortedWith(measured, new Comparator<T>() {
                @Override
                public final int compare(T a, T b) {
                    return BorderModifier.compareValues((Comparable) bps.invoke(a), (Comparable) bps.invoke(b));
                }
            });
        }
        return Collections2.plus(measured, unmeasured);
    }

    public final <T> List<T> byLatency(List<? extends T> list, String dir, Function1 ms) {
        if (dir.length() == 0) {
            return (List<T>) list;
        }
        // Items without a measurement keep their order and go last.
        List<T> measured = new ArrayList<>();
        List<T> unmeasured = new ArrayList<>();
        for (T t : list) {
            // Unlike bySpeed, the key is narrowed with intValue before the zero test.
            if (((Number) ms.invoke(t)).intValue() > 0) {
                measured.add(t);
            } else {
                unmeasured.add(t);
            }
        }
        if (dir.equals("desc")) {
            measured = Collections2.sortedWith(measured, new Comparator<T>() {
                @Override
                public final int compare(T a, T b) {
                    return BorderModifier.compareValues((Comparable) ms.invoke(b), (Comparable) ms.invoke(a));
                }
            });
        } else {
            measured = Collections2.sortedWith(measured, new Comparator<T>() {
                @Override
                public final int compare(T a, T b) {
                    return BorderModifier.compareValues((Comparable) ms.invoke(a), (Comparable) ms.invoke(b));
                }
            });
        }
        return Collections2.plus(measured, unmeasured);
    }

    /**
     * A null key throws from the string switch. Unrecognised keys fall through to the default
     * label.
     */
    public final String keyLabel(String key) {
        switch (key) {
            case "region":
                return I18nKt.T("地区");
            case "latency":
                return I18nKt.T("延迟");
            case "name":
                return I18nKt.T("名称");
            case "type":
                return I18nKt.T("协议");
            case "speed":
                return I18nKt.T("下载速度");
            default:
                break;
        }
        return I18nKt.T("默认排序");
    }
}
