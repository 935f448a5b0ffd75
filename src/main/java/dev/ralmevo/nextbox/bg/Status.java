/*
 * Run states in the order Stopped, Starting, Started, Stopping. getEntries returns a list built
 * once from values().
 */
package dev.ralmevo.nextbox.bg;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Status {
    Stopped,
    Starting,
    Started,
    Stopping;

    private static final EnumEntries<Status> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Status> getEntries() {
        return $ENTRIES;
    }
}
