/*
 * Two-argument Function that keeps fourteen values for the overlay layout. On each invoke it
 * forwards them, followed by the composer and int flags, to overlayContent.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.Composable;
import unnamed.CoroutineScope;
import unnamed.Function;
import unnamed.ListState;
import unnamed.MutableBool;
import unnamed.NavHolder;
import unnamed.OptionHolder;
import unnamed.SheetHolder;
import unnamed.UiConfig;

public final class MainLayoutBuilder implements Function {
    public final Overlay overlay;
    public final float density;
    public final SheetHolder sheetState;
    public final MutableBool drawerState;
    public final CoroutineScope scaffoldState;
    public final Toaster toaster;
    public final ListState listState;
    public final MutableBool searchState;
    public final MutableBool navState;
    public final NavHolder topBarConfig;
    public final float bottomInset;
    public final UiConfig fabConfig;
    public final OptionHolder loadingConfig;
    public final MutableBool dialogState;

    /**
     * Positional binding: density and bottomInset are both float and several parameters are
     * MutableBool, so a swapped argument compiles without error. Keep this order matched to
     * overlayContent.
     */
    public MainLayoutBuilder(Overlay overlay, float density, SheetHolder sheetState, MutableBool drawerState, 
            CoroutineScope scaffoldState, Toaster toaster, ListState listState, MutableBool searchState, 
            MutableBool navState, NavHolder topBarConfig, float bottomInset, UiConfig fabConfig, OptionHolder loadingConfig, 
            MutableBool dialogState) {
        this.overlay = overlay;
        this.density = density;
        this.sheetState = sheetState;
        this.drawerState = drawerState;
        this.scaffoldState = scaffoldState;
        this.toaster = toaster;
        this.listState = listState;
        this.searchState = searchState;
        this.navState = navState;
        this.topBarConfig = topBarConfig;
        this.bottomInset = bottomInset;
        this.fabConfig = fabConfig;
        this.loadingConfig = loadingConfig;
        this.dialogState = dialogState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composable composable = (Composable) obj;
        // A null second argument fails on unboxing before overlayContent is reached.
        int intValue = (Integer) obj2;
        return MainActivityKt.overlayContent(overlay, density, sheetState, drawerState, scaffoldState, toaster, listState, searchState, navState, topBarConfig, bottomInset, fabConfig, loadingConfig, dialogState, composable, intValue);
    }
}
