/*
 * Three toast kinds, whose entry list is built once from values() and shared.
 */
package dev.ralmevo.nextbox.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ToastKind {
    Info,
    Ok,
    Error;

    private static final EnumEntries<ToastKind> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ToastKind> getEntries() {
        return entries;
    }
}
