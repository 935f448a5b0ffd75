package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.BasicText;
import unnamed.Composable;
import unnamed.Composer;
import unnamed.Function;
import unnamed.MoreSlotLambdas;
import unnamed.RestartableComposableLambda;
import unnamed.Unit;

public final class ComposableSingletons$SettingsPagesScreenKt {

    public static final ComposableSingletons$SettingsPagesScreenKt INSTANCE = new ComposableSingletons$SettingsPagesScreenKt();

    /**
     * Key -2061014240 is returned by getLambda$_2061014240.
     */
    private static Function testAddressLabelLambda = new RestartableComposableLambda(-2061014240, new MoreSlotLambdas(3), false);

    private static Function httpsPrefixLambda = new RestartableComposableLambda(2137597050, new MoreSlotLambdas(4), false);

    private static Function passwordLabelLambda = new RestartableComposableLambda(-85634268, new MoreSlotLambdas(5), false);

    private static Function confirmAgainLabelLambda = new RestartableComposableLambda(-119533107, new MoreSlotLambdas(6), false);

    /**
     * Passes its arguments straight to the private body.
     */
    public static unnamed.Unit passwordLabel$lambda$19(Composable composable, int i) {
        return passwordLabelBody(composable, i);
    }

    public static Unit confirmAgainLabel$lambda$20(Composable composable, int i) {
        return confirmAgainLabelBody(composable, i);
    }

    public static Unit testAddressLabel$lambda$17(Composable composable, int i) {
        return testAddressLabelBody(composable, i);
    }

    public static Unit httpsPrefix$lambda$18(Composable composable, int i) {
        return httpsPrefixBody(composable, i);
    }

    private static final unnamed.Unit httpsPrefixBody(Composable content, int changed) {
        // The gate passes changed & 1 and (changed & 3) != 2, so changed = 2 yields (0, false) and
        // leads to skipToGroupEnd.
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            // The prefix is a literal that bypasses I18nKt.T, and the call passes 6 where the
            // I18nKt.T calls pass 0.
            BasicText.Text("https://", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 6, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$2137597050$NextBox_NextBox_2_4_4_release() {
        return httpsPrefixLambda;
    }

    private static final unnamed.Unit confirmAgainLabelBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            // Label for the field where the same entry is typed a second time.
            BasicText.Text(I18nKt.T("再输一次"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$_119533107$NextBox_NextBox_2_4_4_release() {
        return confirmAgainLabelLambda;
    }

    private static final unnamed.Unit testAddressLabelBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            // Label for the test address field, passed through I18nKt.T.
            BasicText.Text(I18nKt.T("测试地址"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$_2061014240$NextBox_NextBox_2_4_4_release() {
        return testAddressLabelLambda;
    }

    private static final unnamed.Unit passwordLabelBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            BasicText.Text(I18nKt.T("密码"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$_85634268$NextBox_NextBox_2_4_4_release() {
        return passwordLabelLambda;
    }
}
