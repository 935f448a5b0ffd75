/*
 * Supplies seven shared composable lambdas for the rules screen: a start-dot slot, labels for
 * deleting a proxy group and restoring default rules, a reset warning, an optional-name label, a
 * hint about activity-page names, and a one-per-line label. Six of the bodies draw a single text,
 * while the start-dot body draws RulesScreenKt.StartDot instead. Each field is created once at
 * class load, and the getter named after its key returns that same instance. The public static
 * $lambda$ methods only forward to the private bodies.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.BasicText;
import unnamed.Composable;
import unnamed.Composer;
import unnamed.Function;
import unnamed.MoreSlotLambdas;
import unnamed.RestartableComposableLambda;
import unnamed.SlotLambdas;
import unnamed.Unit;

public final class ComposableSingletons$RulesScreenKt {

    public static final ComposableSingletons$RulesScreenKt INSTANCE = new ComposableSingletons$RulesScreenKt();

    /**
     * This field and the next three use SlotLambdas indexes 26 through 29.
     */
    private static Function startDotSlotLambda = new RestartableComposableLambda(-320305590, new SlotLambdas(26), false);

    private static Function deleteProxyGroupTextLambda = new RestartableComposableLambda(-2034186225, new SlotLambdas(27), false);

    private static Function restoreDefaultRulesLambda = new RestartableComposableLambda(952888052, new SlotLambdas(28), false);

    private static Function resetWarningLambda = new RestartableComposableLambda(68152245, new SlotLambdas(29), false);

    /**
     * From this field on, the class switches to MoreSlotLambdas, whose index starts again at 0.
     * Each key still matches exactly one getter.
     */
    private static Function optionalNameLabelLambda = new RestartableComposableLambda(1702699692, new MoreSlotLambdas(0), false);

    private static Function activityPageNameHintLambda = new RestartableComposableLambda(699893691, new MoreSlotLambdas(1), false);

    private static Function onePerLineLabelLambda = new RestartableComposableLambda(-1213135123, new MoreSlotLambdas(2), false);

    public static unnamed.Unit activityPageNameHint$lambda$5(Composable composable, int i) {
        return activityPageNameHintBody(composable, i);
    }

    public static Unit onePerLineLabel$lambda$2(Composable composable, int i) {
        return onePerLineLabelBody(composable, i);
    }

    /**
     * Passes its arguments unchanged to the private body and returns the resulting Unit.
     */
    public static unnamed.Unit resetWarning$lambda$3(Composable composable, int i) {
        return resetWarningBody(composable, i);
    }

    public static Unit deleteProxyGroupText$lambda$9(Composable composable, int i) {
        return deleteProxyGroupTextBody(composable, i);
    }

    public static Unit restoreDefaultRules$lambda$4(Composable composable, int i) {
        return restoreDefaultRulesBody(composable, i);
    }

    public static Unit startDotSlot$lambda$8(Composable composable, int i) {
        return startDotSlotBody(composable, i);
    }

    public static unnamed.Unit optionalNameLabel$lambda$10(Composable composable, int i) {
        return optionalNameLabelBody(composable, i);
    }

    private static final unnamed.Unit optionalNameLabelBody(Composable content, int changed) {
        // With changed = 2 this passes (0, false), and with changed = 3 it passes (1, true). Only
        // when shouldExecute answers false does skipToGroupEnd run instead of the text call.
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            BasicText.Text(I18nKt.T("名称（可选）"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$1702699692$NextBox_NextBox_2_4_4_release() {
        return optionalNameLabelLambda;
    }

    private static final unnamed.Unit resetWarningBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            // The warning spells out what a reset does. It removes the user's added rules and rule
            // sets, restores the original step order, and turns on the mainland-China bypass.
            // Routing mode, ad blocking and proxy groups are left as they are.
            BasicText.Text(I18nKt.T("会删除你添加的所有规则和规则集，步骤顺序恢复成刚安装时的样子，并开启「绕过中国大陆」。路由模式、屏蔽广告和分组代理不变。"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$68152245$NextBox_NextBox_2_4_4_release() {
        return resetWarningLambda;
    }

    private static final unnamed.Unit activityPageNameHintBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            // Tells the user that the activity page labels connections matching this rule with the
            // name entered here.
            BasicText.Text(I18nKt.T("活动页会用这个名称显示命中这条规则的连接"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$699893691$NextBox_NextBox_2_4_4_release() {
        return activityPageNameHintLambda;
    }

    private static final unnamed.Unit restoreDefaultRulesBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            // Button text for restoring the default routing rules.
            BasicText.Text(I18nKt.T("恢复默认分流规则"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$952888052$NextBox_NextBox_2_4_4_release() {
        return restoreDefaultRulesLambda;
    }

    private static final unnamed.Unit onePerLineLabelBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            BasicText.Text(I18nKt.T("一行一个"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$_1213135123$NextBox_NextBox_2_4_4_release() {
        return onePerLineLabelLambda;
    }

    private static final unnamed.Unit deleteProxyGroupTextBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            // Text for the action that deletes a proxy group.
            BasicText.Text(I18nKt.T("删除分组代理"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$_2034186225$NextBox_NextBox_2_4_4_release() {
        return deleteProxyGroupTextLambda;
    }

    private static final unnamed.Unit startDotSlotBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            // This is the only body in these files that emits no text. It calls
            // RulesScreenKt.StartDot with the Composer and 0, so a change to that function's
            // parameters must be mirrored here.
            RulesScreenKt.StartDot((Composer) content, 0);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$_320305590$NextBox_NextBox_2_4_4_release() {
        return startDotSlotLambda;
    }
}
