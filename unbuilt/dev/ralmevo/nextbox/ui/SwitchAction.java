/*
 * Callback that runs one of three stored actions, chosen by selector. 0 ends a drag on cancel, 1
 * ends it on release, and any other value selects a tab through the stored Function1.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.Callback;
import unnamed.Function1;

public final class SwitchAction implements Callback {
    public final int selector;
    public final Object first;
    public final Object second;

    public SwitchAction(int selector, Object first, Object second) {
        this.selector = selector;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
	    case 0:
	return DragReorderKt$dragHandle$1$1.endDragOnCancel((DragState) this.first, this.second);
	case 1:
	return DragReorderKt$dragHandle$1$1.endDragOnRelease((DragState) this.first, this.second);
	// The casts hold only when first and second were stored with matching kinds; otherwise
	// ClassCastException is thrown.
	default:
	return MainActivityKt.selectTab((Function1) this.first, (Tab) this.second);
        }
    }
}
