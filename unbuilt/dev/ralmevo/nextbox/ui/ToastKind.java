/*
 * Three toast kinds, whose entry list is built once from values() and shared.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.EntryList;
import unnamed.EntryLists;

public enum ToastKind {
    Info,
    Ok,
    Error;

    private static final EntryList entries = EntryLists.u(values());

    public static EntryList getEntries() {
        return entries;
    }
}
