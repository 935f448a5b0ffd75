/*
 * Two-argument Function holding twenty-one values captured for the main content. When invoked with
 * a composer and an int of flags, it passes all of them to mainContent in one fixed order. It has
 * no logic of its own, and every call reuses the same state holders, so changes made through them
 * are seen by later calls.
 */
package dev.ralmevo.nextbox.ui;

import dev.ralmevo.nextbox.ui.theme.NbColors;

import unnamed.AnimatedState;
import unnamed.Composable;
import unnamed.CoroutineScope;
import unnamed.Function;
import unnamed.ListState;
import unnamed.MutableBool;
import unnamed.NavHolder;
import unnamed.NavHolderImpl;
import unnamed.OptionHolder;
import unnamed.SheetHolder;
import unnamed.SheetHolderImpl;
import unnamed.UiConfig;

public final class MainContentBuilder implements Function {
    public final NbColors colors;
    public final Overlay overlay;
    public final ToastState toastState;
    public final float paddingStart;
    public final float paddingEnd;
    public final MutableBool sheetState;
    public final SheetHolder drawerState;
    public final MutableBool topBarState;
    public final CoroutineScope scaffoldState;
    public final Toaster toaster;
    public final ListState listState;
    public final MutableBool searchState;
    public final NavHolder navState;
    public final UiConfig navConfig;
    public final OptionHolder fabConfig;
    public final MutableBool pendingState;
    public final MutableBool dialogState;
    public final AnimatedState leftInset;
    public final AnimatedState rightInset;
    public final MutableBool errorState;
    public final OptionHolder loadingConfig;

    /**
     * Arguments bind by position, and many share a type: eight MutableBool, two floats and two
     * OptionHolder. Swapping two of them compiles silently, so keep this order in step with the
     * callers and with mainContent.
     */
    public MainContentBuilder(NbColors colors, Overlay overlay, ToastState toastState, 
            float paddingStart, float paddingEnd, MutableBool sheetState, SheetHolderImpl drawerState, 
            MutableBool topBarState, CoroutineScope scaffoldState, Toaster toaster, ListState listState, 
            MutableBool searchState, NavHolderImpl navState, UiConfig navConfig, OptionHolder fabConfig, MutableBool pendingState, 
            MutableBool dialogState, MutableBool leftInset, MutableBool rightInset, MutableBool errorState, OptionHolder loadingConfig) {
        this.colors = colors;
        this.overlay = overlay;
        this.toastState = toastState;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
        this.sheetState = sheetState;
        this.drawerState = drawerState;
        this.topBarState = topBarState;
        this.scaffoldState = scaffoldState;
        this.toaster = toaster;
        this.listState = listState;
        this.searchState = searchState;
        this.navState = navState;
        this.navConfig = navConfig;
        this.fabConfig = fabConfig;
        this.pendingState = pendingState;
        this.dialogState = dialogState;
        // Both insets arrive as MutableBool but are kept as AnimatedState, which compiles only
        // because MutableBool is assignable to it.
        this.leftInset = leftInset;
        this.rightInset = rightInset;
        this.errorState = errorState;
        this.loadingConfig = loadingConfig;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composable composable = (Composable) obj;
        // Unboxing throws NullPointerException for a null second argument, and either cast throws
        // ClassCastException for a wrong type.
        int intValue = (Integer) obj2;
        // The order here must match mainContent's parameter list exactly, with the composer and
        // flags last.
        return MainActivityKt.mainContent(colors, overlay, toastState, paddingStart, paddingEnd, sheetState, drawerState, topBarState, scaffoldState, toaster, listState, searchState, navState, navConfig, fabConfig, pendingState, dialogState, leftInset, rightInset, errorState, loadingConfig, composable, intValue);
    }
}
