/*
 * Holds one process-wide flag in a state cell, false at start, that callers set to block page
 * swiping and clear to allow it again.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.MutableCell;
import unnamed.MutableStateFactory;

/** Whether page swiping is currently blocked. */
public final class PageSwipe {
    public static final int $stable = 0;
    public static final PageSwipe INSTANCE = new PageSwipe();
    private static final MutableCell blocked$delegate = MutableStateFactory.create(Boolean.FALSE);

    private PageSwipe() {}

    public final boolean getBlocked() {
        return (Boolean) blocked$delegate.getValue();
    }

    public final void setBlocked(boolean blocked) {
        blocked$delegate.setValue(blocked);
    }
}
