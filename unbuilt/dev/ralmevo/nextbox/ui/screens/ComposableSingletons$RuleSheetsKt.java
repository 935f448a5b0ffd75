/*
 * Supplies five fixed pieces of text for the rule sheets as shared composable lambdas: a domain
 * input hint, sample domains, an IP input hint, sample IPs, and a prompt to pick a proxy group.
 * Each private static field is created once at class load with its own key and its own SlotLambdas
 * index, 21 through 25. The getter named after that key returns the same instance each time. The
 * public static $lambda$ methods forward to the private bodies, which do the drawing.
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

public final class ComposableSingletons$RuleSheetsKt {

    public static final ComposableSingletons$RuleSheetsKt INSTANCE = new ComposableSingletons$RuleSheetsKt();

    /**
     * Key -1638375504 is returned by getLambda$_1638375504, where the underscore in the name
     * stands for the minus sign.
     */
    private static Function domainInputHintLambda = new RestartableComposableLambda(-1638375504, new SlotLambdas(21), false);

    private static Function sampleDomainsLambda = new RestartableComposableLambda(1972361487, new SlotLambdas(22), false);

    private static Function ipInputHintLambda = new RestartableComposableLambda(-340449415, new SlotLambdas(23), false);

    private static Function sampleIpsLambda = new RestartableComposableLambda(-1091998568, new SlotLambdas(24), false);

    private static Function proxyGroupPromptLambda = new RestartableComposableLambda(-916903910, new SlotLambdas(25), false);

    /**
     * Passes its arguments straight to the private body; no work of its own.
     */
    public static unnamed.Unit sampleDomains$lambda$3(Composable composable, int i) {
        return sampleDomainsBody(composable, i);
    }

    public static Unit ipInputHint$lambda$2(Composable composable, int i) {
        return ipInputHintBody(composable, i);
    }

    public static Unit sampleIps$lambda$4(Composable composable, int i) {
        return sampleIpsBody(composable, i);
    }

    public static Unit domainInputHint$lambda$1(Composable composable, int i) {
        return domainInputHintBody(composable, i);
    }

    public static Unit proxyGroupPrompt$lambda$5(Composable composable, int i) {
        return proxyGroupPromptBody(composable, i);
    }

    private static final unnamed.Unit sampleDomainsBody(Composable content, int changed) {
        // The gate is the same as in every body here: shouldExecute gets changed & 1 and (changed
        // & 3) != 2. So changed = 1 passes (1, true), changed = 2 passes (0, false), and the false
        // case calls skipToGroupEnd.
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            // The embedded newline splits the two sample domains onto separate lines. The literal
            // skips I18nKt.T, and the call passes 6 instead of 0.
            BasicText.Text("example.com\nnews.example.org", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 6, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$1972361487$NextBox_NextBox_2_4_4_release() {
        return sampleDomainsLambda;
    }

    private static final unnamed.Unit domainInputHintBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            BasicText.Text(I18nKt.T("输入域名，一行一个"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$_1638375504$NextBox_NextBox_2_4_4_release() {
        return domainInputHintLambda;
    }

    private static final unnamed.Unit ipInputHintBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            // The hint asks for IP addresses or IP ranges, one per line.
            BasicText.Text(I18nKt.T("IP 地址或 IP 段，一行一个"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$_340449415$NextBox_NextBox_2_4_4_release() {
        return ipInputHintLambda;
    }

    private static final unnamed.Unit sampleIpsBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            // Shows one /8 range and one single address, the two forms the IP hint names.
            BasicText.Text("10.0.0.0/8\n1.1.1.1", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 6, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$_1091998568$NextBox_NextBox_2_4_4_release() {
        return sampleIpsLambda;
    }

    private static final unnamed.Unit proxyGroupPromptBody(Composable content, int changed) {
        if (((Composer) content).shouldExecute(changed & 1, (changed & 3) != 2)) {
            // Prompt text for choosing a proxy group, passed through I18nKt.T.
            BasicText.Text(I18nKt.T("选择分组代理"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (Composer) content, 0, 0, 262142);
        } else {
            ((Composer) content).skipToGroupEnd();
        }
        return unnamed.Unit.INSTANCE;
    }

    public final Function getLambda$_916903910$NextBox_NextBox_2_4_4_release() {
        return proxyGroupPromptLambda;
    }
}
