/*
 * Holds the toast on screen in a mutable state cell that starts at null. applyToast stores a
 * non-null toast, dismiss puts null back, and getCurrent reads the cell.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.DispatchLambda;
import unnamed.MutableBool;
import unnamed.MutableStateFactory;
import unnamed.Unit;

public final class ToastState {
    public static final int $stable;
    private final MutableBool currentState = MutableStateFactory.w(null);
    /**
     * Declared after currentState, so that field is already set when this is handed to the
     * DispatchLambda.
     */
    private final Toaster toaster = new Toaster(new DispatchLambda(22, this));

    static {
	$stable = 0;
    }

    public static Unit applyToast(ToastState toastState, ToastData toastData) {
	return setToastCurrent(toastState, toastData);
    }

    private final void setCurrent(ToastData toastData) {
	currentState.setValue(toastData);
    }

    private static final Unit setToastCurrent(ToastState toastState, ToastData toastData) {
	// Rejects null, so only dismiss can clear the current toast.
	toastData.getClass();
	toastState.setCurrent(toastData);
	return Unit.a;
    }

    public final void dismiss() {
	setCurrent(null);
    }

    public final ToastData getCurrent() {
	return (ToastData) currentState.getValue();
    }

    public final Toaster getToaster() {
	return toaster;
    }
}
