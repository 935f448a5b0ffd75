/*
 * Run states in the order Stopped, Starting, Started, Stopping. getEntries returns a list built
 * once from values().
 */
package dev.ralmevo.nextbox.bg;

import unnamed.EnumEntryList;
import unnamed.EnumEntryLists;

public enum Status {
    Stopped,
    Starting,
    Started,
    Stopping;

    private static final EnumEntryList $ENTRIES = EnumEntryLists.from(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
