/*
 * Keeps seven prebuilt composable lambda wrappers for the policy editor screen, plus seven static
 * functions that each draw one piece of label or hint text. Six of the texts go through I18nKt.T.
 * The line-type label in f is a literal drawn as written. The static initializer builds every
 * wrapper once, at class load, and the getters on INSTANCE return those same objects. Every
 * content function asks the composer whether to run. If not, it calls skipToGroupEnd, so nothing
 * is drawn.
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

public final class ComposableSingletons$PolicyEditorScreenKt {

    public static final ComposableSingletons$PolicyEditorScreenKt INSTANCE = new ComposableSingletons$PolicyEditorScreenKt();

    /**
     * These fields are written only in the static initializer below and are never reassigned
     * anywhere else in this class. Each getter therefore always returns the object created there.
     */
    private static Function nameFieldLambda;
    private static Function exampleRuleLambda;
    private static Function keywordFieldLambda;
    private static Function iplcLineLambda;
    private static Function policyHintLambda;
    private static Function deleteGroupProxyLambda;
    private static Function regionSearchHintLambda;

    static {
        // Across the holders shown, the Lambda2Impl indexes run from 0 to 15 with no repeats. This
        // class uses 5 through 11.
        nameFieldLambda = new ComposableLambda(-1394100458, new Lambda2Impl(5), false);
        exampleRuleLambda = new ComposableLambda(-948563147, new Lambda2Impl(6), false);
        keywordFieldLambda = new ComposableLambda(-1854152457, new Lambda2Impl(7), false);
        iplcLineLambda = new ComposableLambda(-682943786, new Lambda2Impl(8), false);
        policyHintLambda = new ComposableLambda(851718278, new Lambda2Impl(9), false);
        deleteGroupProxyLambda = new ComposableLambda(-281923383, new Lambda2Impl(10), false);
        regionSearchHintLambda = new ComposableLambda(-1895711407, new Lambda2Impl(11), false);
    }

    public static Unit a(Composable composable, int i) {
        // Uses the same gate as the other text functions: bit 0 of i, plus whether (i & 3) != 2.
        // For i = 2 nothing is drawn and skipToGroupEnd runs instead.
        if (((Composer) composable).shouldExecute(i & 1, (i & 3) != 2)) {
            BasicText.text(
                    I18nKt.T("节点名称包含任意一个就算，用空格隔开"),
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
            // Short field label meaning "Name".
            BasicText.text(
                    I18nKt.T("名称"),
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

    public static Unit c(Composable composable, int i) {
        if (((Composer) composable).shouldExecute(i & 1, (i & 3) != 2)) {
            // Region search hint. Its example accepts either a Chinese country name or a
            // two-letter code such as JP.
            BasicText.text(
                    I18nKt.T("搜索地区，例如 日本 或 JP"),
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
            // Example text for a policy name, pairing a region with the word for automatic.
            BasicText.text(
                    I18nKt.T("例如：日本自动"),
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

    public static Unit e(Composable composable, int i) {
        if (((Composer) composable).shouldExecute(i & 1, (i & 3) != 2)) {
            // Label for the action that deletes a group proxy.
            BasicText.text(
                    I18nKt.T("删除分组代理"),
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

    public static Unit f(Composable composable, int i) {
        if (((Composer) composable).shouldExecute(i & 1, (i & 3) != 2)) {
            // Drawn without I18nKt.T, so the text is identical in every language. It also passes 6
            // rather than 0 after the composer, as the literal in the pickers holder does.
            BasicText.text(
                    "IPLC 专线",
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

    public static Unit g(Composable composable, int i) {
        if (((Composer) composable).shouldExecute(i & 1, (i & 3) != 2)) {
            // Label meaning "Keyword".
            BasicText.text(
                    I18nKt.T("关键字"),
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
     * Each getter's name carries its wrapper's number, with an underscore for a leading minus. For
     * example, -1394100458 appears as _1394100458.
     */
    public final Function getLambda$_1394100458$NextBox_NextBox_2_4_4_release() {
        return nameFieldLambda;
    }

    public final Function getLambda$_1854152457$NextBox_NextBox_2_4_4_release() {
        return keywordFieldLambda;
    }

    public final Function getLambda$_1895711407$NextBox_NextBox_2_4_4_release() {
        return regionSearchHintLambda;
    }

    public final Function getLambda$_281923383$NextBox_NextBox_2_4_4_release() {
        return deleteGroupProxyLambda;
    }

    public final Function getLambda$_682943786$NextBox_NextBox_2_4_4_release() {
        return iplcLineLambda;
    }

    public final Function getLambda$_948563147$NextBox_NextBox_2_4_4_release() {
        return exampleRuleLambda;
    }

    public final Function getLambda$851718278$NextBox_NextBox_2_4_4_release() {
        return policyHintLambda;
    }
}
