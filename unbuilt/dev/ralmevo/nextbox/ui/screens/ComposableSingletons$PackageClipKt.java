/*
 * Holds one prebuilt composable lambda wrapper and one static content function that draws the
 * translated "Import from clipboard" label. The wrapper is built once, when the class loads, and
 * the instance getter on INSTANCE returns that same object on every call. The content function
 * asks the composer whether to run. If not, it calls skipToGroupEnd and draws nothing.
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

public final class ComposableSingletons$PackageClipKt {

    public static final ComposableSingletons$PackageClipKt INSTANCE = new ComposableSingletons$PackageClipKt();

    private static Function clipboardImportLambda = new ComposableLambda(1988167795, new Lambda2Impl(0), false);

    public static Unit a(Composable composable, int i) {
        // Passes bit 0 of i and whether the low two bits differ from binary 10. For i = 2 the
        // second argument is false; for i = 0, 1 or 3 it is true.
        if (((Composer) composable).shouldExecute(i & 1, (i & 3) != 2)) {
            BasicText.text(
                    I18nKt.T("从剪贴板导入"),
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

    public final Function getLambda$1988167795$NextBox_NextBox_2_4_4_release() {
        return clipboardImportLambda;
    }
}
