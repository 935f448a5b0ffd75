/*
 * Callback that keeps the overlay, the pane list state, a sheet holder and two visibility flags.
 * Each time it is invoked, it hands all five to overlayDismiss.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.Callback;
import unnamed.ListState;
import unnamed.MutableBool;
import unnamed.SheetHolder;
import unnamed.SheetHolderImpl;

public final class OverlayAction implements Callback {
    public final Overlay overlay;
    public final ListState paneState;
    public final SheetHolder sheetState;
    public final MutableBool visibleState;
    public final MutableBool toastVisibleState;

    /**
     * The sheet must be a SheetHolderImpl here, but it is stored and passed on as the wider
     * SheetHolder type.
     */
    public OverlayAction(Overlay overlay, ListState paneState, SheetHolderImpl sheetState,
            MutableBool visibleState, MutableBool toastVisibleState) {
        this.overlay = overlay;
        this.paneState = paneState;
        this.sheetState = sheetState;
        this.visibleState = visibleState;
        this.toastVisibleState = toastVisibleState;
    }

    @Override
    public final Object invoke() {
        return MainActivityKt.overlayDismiss(overlay, paneState, sheetState, visibleState, toastVisibleState);
    }
}
