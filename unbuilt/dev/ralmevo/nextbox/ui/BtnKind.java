/*
 * Lists four button styles; getEntries returns one gl0 built from values() when the enum loads.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.fl1;
import unnamed.gl0;

/** 按钮的视觉风格。 */
public enum BtnKind {
    Primary,
    Secondary,
    Danger,
    Text;

    private static final gl0 $ENTRIES = fl1.u(values());

    public static gl0 getEntries() {
        return $ENTRIES;
    }
}
