/*
 * Provides two prebuilt composable wrappers and two static content functions for the route test
 * screen, each drawing one translated text. One is a hint to enter a URL or IP, the other a label
 * for the app that starts the connection. Both wrappers are built in the static initializer, and
 * the getters on INSTANCE return them unchanged. Each function draws only when the composer allows
 * it and otherwise calls skipToGroupEnd.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.ComposableLambda;
import unnamed.Composable;
import unnamed.Function;
import unnamed.Lambda2Impl;
import unnamed.BasicText;
import unnamed.Composer;
import unnamed.Unit;

public final class ComposableSingletons$RouteTestScreenKt {

    public static final ComposableSingletons$RouteTestScreenKt INSTANCE = new ComposableSingletons$RouteTestScreenKt();

    private static Function routeInputHintLambda;
    private static Function routeAppLabelLambda;

    static {
        // Uses Lambda2Impl indexes 14 and 15, following 12 and 13 in the DNS holder.
        routeInputHintLambda = new ComposableLambda(-2137252799, new Lambda2Impl(14), false);
        routeAppLabelLambda = new ComposableLambda(-1078830631, new Lambda2Impl(15), false);
    }

    public static Unit a(Composable composable, int i) {
        // For i = 2 the check fails and only skipToGroupEnd runs; for i = 3 the text is drawn.
        // Unit.INSTANCE is returned in both cases.
        if (((Composer) composable).shouldExecute(i & 1, (i & 3) != 2)) {
            BasicText.text(
                    I18nKt.T("输入网址或 IP"),
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    (Composer) composable,
                    0,
                    0,
                    262142
            );
        } else {
            ((Composer) composable).skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public static Unit b(Composable composable, int i) {
        if (((Composer) composable).shouldExecute(i & 1, (i & 3) != 2)) {
            // Label for the app that starts the connection being tested.
            BasicText.text(
                    I18nKt.T("发起连接的应用"),
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    (Composer) composable,
                    0,
                    0,
                    262142
            );
        } else {
            ((Composer) composable).skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Returns the wrapper stored at class load and never builds a new one.
     */
    public final Function getLambda$_1078830631$NextBox_NextBox_2_4_4_release() {
        return routeAppLabelLambda;
    }

    public final Function getLambda$_2137252799$NextBox_NextBox_2_4_4_release() {
        return routeInputHintLambda;
    }
}
