/*
 * Collects prebuilt composable lambda wrappers for the picker screens, together with the static
 * content functions that sit beside them. Four functions each draw one fixed text: three labels go
 * through I18nKt.T, and one is a literal sample package name. Two more functions take a
 * WeightModifier and draw nothing. All six wrappers are built in the static initializer, so they
 * already exist before any getter on INSTANCE returns them. Each getter hands back the same object
 * on every call. Every content function checks the composer first and calls skipToGroupEnd when it
 * should not run.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.ComposableLambda;
import unnamed.Composable;
import unnamed.Function;
import unnamed.Lambda2Impl;
import unnamed.Lambda3;
import unnamed.Lambda3Impl;
import unnamed.WeightModifier;
import unnamed.BasicText;
import unnamed.Composer;
import unnamed.Unit;

public final class ComposableSingletons$PickersKt {

    public static final ComposableSingletons$PickersKt INSTANCE = new ComposableSingletons$PickersKt();

    /**
     * The two Lambda3 fields hold three-argument wrappers built from Lambda3Impl. The Function
     * fields below hold two-argument ones built from Lambda2Impl. Their getters keep the same
     * split in their return types.
     */
    private static Lambda3 choicePickerLambda;
    private static Lambda3 choicePickerAltLambda;
    private static Function manualPackageInputLambda;
    private static Function exampleAppIdLambda;
    private static Function installedAppHintLambda;
    private static Function searchHintLambda;

    static {
        // The first number passed here appears again in the matching getter's name, with a leading
        // minus written as an underscore. For example, -274348059 becomes getLambda$_274348059.
        choicePickerLambda = new ComposableLambda(802451408, new Lambda3Impl(9), false);
        choicePickerAltLambda = new ComposableLambda(605091935, new Lambda3Impl(10), false);
        manualPackageInputLambda = new ComposableLambda(414303504, new Lambda2Impl(1), false);
        exampleAppIdLambda = new ComposableLambda(-274348059, new Lambda2Impl(2), false);
        installedAppHintLambda = new ComposableLambda(-29421163, new Lambda2Impl(3), false);
        searchHintLambda = new ComposableLambda(-1915327535, new Lambda2Impl(4), false);
    }

    public static Unit a(Composable composable, int i) {
        // Runs only when shouldExecute agrees. With i = 2 the second argument, (i & 3) != 2, is
        // false; with i = 0, 1 or 3 it is true.
        if (((Composer) composable).shouldExecute(i & 1, (i & 3) != 2)) {
            BasicText.text(
                    I18nKt.T("手动输入包名"),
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
            // A fixed sample package name drawn without I18nKt.T. Its call passes 6 instead of 0
            // in the argument right after the composer.
            BasicText.text(
                    "com.example.app",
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
                    6,
                    0,
                    262142
            );
        } else {
            ((Composer) composable).skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public static Unit c(Composable composable, int i) {
        if (((Composer) composable).shouldExecute(i & 1, (i & 3) != 2)) {
            // Hint saying that apps which are not installed can still be added ahead of time.
            BasicText.text(
                    I18nKt.T("没安装的应用也可以先加上"),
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

    public static Unit d(Composable composable, int i) {
        if (((Composer) composable).shouldExecute(i & 1, (i & 3) != 2)) {
            // Search hint: matches on name, code or initials, with rb given as the sample input.
            BasicText.text(
                    I18nKt.T("搜索名称、代码或简拼，例如 rb"),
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

    // Empty slot content: only the skip bookkeeping runs.
    public static Unit e(WeightModifier weightModifier, Composable composable, int i) {
        // Tests bits 0 and 4 (mask 17) against 16, rather than bits 0 and 1 against 2. For i = 16
        // the second argument is false; for i = 0, 1 or 17 it is true.
        if (!((Composer) composable).shouldExecute(i & 1, (i & 17) != 16)) {
            ((Composer) composable).skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    // Empty slot content: only the skip bookkeeping runs.
    public static Unit f(WeightModifier weightModifier, Composable composable, int i) {
        if (!((Composer) composable).shouldExecute(i & 1, (i & 17) != 16)) {
            ((Composer) composable).skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * The getters are instance methods, so callers reach them through INSTANCE. They return the
     * stored wrapper and never build a new one.
     */
    public final Function getLambda$_1915327535$NextBox_NextBox_2_4_4_release() {
        return searchHintLambda;
    }

    public final Function getLambda$_274348059$NextBox_NextBox_2_4_4_release() {
        return exampleAppIdLambda;
    }

    public final Function getLambda$_29421163$NextBox_NextBox_2_4_4_release() {
        return installedAppHintLambda;
    }

    public final Function getLambda$414303504$NextBox_NextBox_2_4_4_release() {
        return manualPackageInputLambda;
    }

    public final Lambda3 getLambda$605091935$NextBox_NextBox_2_4_4_release() {
        return choicePickerAltLambda;
    }

    public final Lambda3 getLambda$802451408$NextBox_NextBox_2_4_4_release() {
        return choicePickerLambda;
    }
}
