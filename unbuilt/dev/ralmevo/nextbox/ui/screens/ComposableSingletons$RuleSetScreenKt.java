/*
 * Supplies five fixed pieces of text for the rule-set editing screen as shared composable lambdas:
 * a name label, an example hint, a one-per-line hint, a block of sample entries, and a hint on how
 * untyped entries are classified. Each private static field is built once when the class loads,
 * and its getter hands back that same instance every time. The drawing happens in the private
 * bodies, which the public static $lambda$ methods reach by passing their arguments straight
 * through.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.BasicText;
import unnamed.Composable;
import unnamed.Composer;
import unnamed.Function;
import unnamed.RestartableComposableLambda;
import unnamed.SlotLambdas;
import unnamed.Unit;

public final class ComposableSingletons$RuleSetScreenKt {

    public static final ComposableSingletons$RuleSetScreenKt INSTANCE = new ComposableSingletons$RuleSetScreenKt();

    /**
     * Each field gets its own integer key and its own SlotLambdas index, 16 through 20 in this
     * class. The getter whose name carries the key returns this field, with a leading minus
     * written there as an underscore.
     */
    private static Function nameLabelLambda = new RestartableComposableLambda(-643481093, new SlotLambdas(16), false);

    private static Function exampleHintLambda = new RestartableComposableLambda(1503085372, new SlotLambdas(17), false);

    private static Function onePerLineHintLambda = new RestartableComposableLambda(1274078825, new SlotLambdas(18), false);

    private static Function sampleEntriesLambda = new RestartableComposableLambda(-2094133718, new SlotLambdas(19), false);

    private static Function ruleSetTypeHintLambda = new RestartableComposableLambda(506690170, new SlotLambdas(20), false);

    /**
     * Passes the Composable and change mask unchanged to the private body and returns its Unit.
     */
    public static unnamed.Unit exampleHint$lambda$3(Composable composable, int i) {
        return exampleHintBody(composable, i);
    }

    public static Unit ruleSetTypeHint$lambda$4(Composable composable, int i) {
        return ruleSetTypeHintBody(composable, i);
    }

    public static Unit lambda$nameLabel$lambda$2(Composable composable, int i) {
        return nameLabelBody(composable, i);
    }

    public static Unit sampleEntries$lambda$5(Composable composable, int i) {
        return sampleEntriesBody(composable, i);
    }

    public static Unit onePerLineHint$lambda$1(Composable composable, int i) {
        return onePerLineHintBody(composable, i);
    }

    private static final unnamed.Unit onePerLineHintBody(Composable content, int changed) {
        // The mask is reduced to two arguments: bit 0, and whether the low two bits differ from 2.
        // For example, changed = 3 gives (1, true), changed = 0 gives (0, true) and changed = 2
        // gives (0, false). When shouldExecute answers false, skipToGroupEnd runs instead of the
        // text call.
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            BasicText.Text(I18nKt.T("每行一个"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    /**
     * Hands back the field created at class load, so repeated calls see the identical lambda.
     */
    public final Function getLambda$1274078825$NextBox_NextBox_2_4_4_release() {
        return onePerLineHintLambda;
    }

    private static final unnamed.Unit exampleHintBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            BasicText.Text(I18nKt.T("例如：公司内网、游戏加速"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$1503085372$NextBox_NextBox_2_4_4_release() {
        return exampleHintLambda;
    }

    private static final unnamed.Unit nameLabelBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            BasicText.Text(I18nKt.T("名称"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$_643481093$NextBox_NextBox_2_4_4_release() {
        return nameLabelLambda;
    }

    private static final unnamed.Unit sampleEntriesBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            // This literal does not pass through I18nKt.T, and the call passes 6 where the
            // I18nKt.T calls pass 0. The five lines show a domain, a CIDR range, an app package, a
            // geosite name and a rule-set URL.
            BasicText.Text("google.com\n1.2.3.0/24\npackage:com.example.app\ngeosite:netflix\nhttps://example.com/rules.srs", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 6, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$_2094133718$NextBox_NextBox_2_4_4_release() {
        return sampleEntriesLambda;
    }

    private static final unnamed.Unit ruleSetTypeHintBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            // The hint gives the default for entries with no type: a URL is read as a rule-set
            // address, an IP as an IP range, and anything else as a domain.
            BasicText.Text(I18nKt.T("不写类型时：网址是规则集网址，IP 是 IP 段，其余当作域名"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$506690170$NextBox_NextBox_2_4_4_release() {
        return ruleSetTypeHintLambda;
    }
}
