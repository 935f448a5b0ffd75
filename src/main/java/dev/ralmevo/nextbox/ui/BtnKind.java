/*
 * Lists four button styles; getEntries returns one EnumEntries built from values() when the enum
 * loads.
 */
package dev.ralmevo.nextbox.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** 按钮的视觉风格。 */
public enum BtnKind {
    Primary,
    Secondary,
    Danger,
    Text;

    private static final EnumEntries<BtnKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<BtnKind> getEntries() {
        return $ENTRIES;
    }
}
