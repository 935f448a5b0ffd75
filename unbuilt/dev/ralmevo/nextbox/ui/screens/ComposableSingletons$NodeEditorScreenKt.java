package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.a40;
import unnamed.j50;
import unnamed.m83;
import unnamed.s23;
import unnamed.ss0;
import unnamed.wt0;

// Composable lambdas of the node editor screen, created once and reused; each body is skipped when the composer reports no change.
public final class ComposableSingletons$NodeEditorScreenKt {

    public static final ComposableSingletons$NodeEditorScreenKt INSTANCE = new ComposableSingletons$NodeEditorScreenKt();

    private static ss0 singBoxConfigLabelLambda = new a40(-1244028056, (ss0) (composable, changed) -> singBoxConfigLabel((j50) composable, ((Integer) changed).intValue()), false);

    private static ss0 nodeNameLabelLambda = new a40(583705717, (ss0) (composable, changed) -> nodeNameLabel((j50) composable, ((Integer) changed).intValue()), false);

    private static ss0 obfuscationPasswordLambda = new a40(1824992284, (ss0) (composable, changed) -> obfuscationPasswordLabel((j50) composable, ((Integer) changed).intValue()), false);

    private static ss0 alpnLabelLambda = new a40(-1094677236, (ss0) (composable, changed) -> alpnLabel((j50) composable, ((Integer) changed).intValue()), false);

    private static ss0 alpnHttpLabelLambda = new a40(-2131687637, (ss0) (composable, changed) -> alpnHttpLabel((j50) composable, ((Integer) changed).intValue()), false);

    private static final m83 obfuscationPasswordLabel(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        // For i = 2, i & 3 equals 2, so S gets false as its second argument. For i = 1 or 3 it
        // gets true. Only a true result reaches the text call.
        if (composer.S(i & 1, (i & 3) != 2)) {
            // The text marks the password as optional.
            s23.b(I18nKt.T("混淆密码（可选）"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    private static final m83 nodeNameLabel(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        if (composer.S(i & 1, (i & 3) != 2)) {
            // Same text as the chain editor's name label, but held in a separate function object.
            s23.b(I18nKt.T("名称"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    private static final m83 alpnLabel(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        if (composer.S(i & 1, (i & 3) != 2)) {
            // The label says ALPN is optional and comma separated, which matches the form of the
            // example list in alpnHttpLabel.
            s23.b(I18nKt.T("ALPN（可选，逗号分隔）"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    private static final m83 singBoxConfigLabel(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        if (composer.S(i & 1, (i & 3) != 2)) {
            // The label names the field as the sing-box outbound configuration in JSON.
            s23.b(I18nKt.T("sing-box 出站配置（JSON）"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    private static final m83 alpnHttpLabel(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        if (composer.S(i & 1, (i & 3) != 2)) {
            // This string is not passed through I18nKt.T. It is also the only call in the file
            // that passes 6 instead of 0 in the first int position after composer.
            s23.b("h2,http/1.1", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    public final ss0 getAlpnHttpLabelLambda() {
        return alpnHttpLabelLambda;
    }

    public final ss0 getAlpnLabelLambda() {
        return alpnLabelLambda;
    }

    public final ss0 getSingBoxConfigLabelLambda() {
        return singBoxConfigLabelLambda;
    }

    public final ss0 getObfuscationPasswordLambda() {
        return obfuscationPasswordLambda;
    }

    public final ss0 getNodeNameLabelLambda() {
        return nodeNameLabelLambda;
    }
}
