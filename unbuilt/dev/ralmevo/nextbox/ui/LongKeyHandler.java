/*
 * Frame-time callback: selector 0 passes the Long to onFrameTick, and any other value passes it to
 * ignoreFrameTime.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.Function1;

public final class LongKeyHandler implements Function1 {
    public final int selector;

    public LongKeyHandler(int selector) {
	this.selector = selector;
    }

    @Override
    public final Object invoke(Object obj) {
	int selector = this.selector;
	// A non-Long argument throws ClassCastException here.
	Long value = (Long) obj;
	switch (selector) {
	    case 0:
	return DragReorderKt$longPressDrag$1$1.onFrameTick(value);
	default:
	return DragSelectKt$dragSelect$1$1.ignoreFrameTime(value);
	}
    }
}
