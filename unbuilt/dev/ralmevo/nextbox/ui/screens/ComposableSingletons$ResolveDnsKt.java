/*
 * Holds prebuilt composable wrappers for the choice of DNS resolution: two draw translated text
 * and one draws a segmented control. The text functions use the usual gate and draw a warning
 * paragraph and a confirmation question. b records which of its inputs changed and decides whether
 * to run. It then passes ResolveDns.INSTANCE.labels(), the value i and the callback function1,
 * together with a padding modifier, to ComponentsKt.Segmented_FJfuzF0.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.ComponentsKt;
import dev.ralmevo.nextbox.ui.I18nKt;

import java.util.List;

import unnamed.ComposableLambda;
import unnamed.Function1;
import unnamed.Lambda2Impl;
import unnamed.Lambda4;
import unnamed.Lambda4Impl;
import unnamed.ModifierCompanion;
import unnamed.Composable;
import unnamed.Function;
import unnamed.Modifier;
import unnamed.PaddingHelper;
import unnamed.BasicText;
import unnamed.Composer;
import unnamed.Unit;

public final class ComposableSingletons$ResolveDnsKt {

    public static final ComposableSingletons$ResolveDnsKt INSTANCE = new ComposableSingletons$ResolveDnsKt();

    private static Function dnsQuestionLambda;
    private static Function dnsHintLambda;
    private static Lambda4 segmentedDnsLambda;

    static {
        dnsQuestionLambda = new ComposableLambda(-1606104183, new Lambda2Impl(12), false);
        dnsHintLambda = new ComposableLambda(-267340760, new Lambda2Impl(13), false);
        segmentedDnsLambda = new ComposableLambda(1992166123, new Lambda4Impl(0), false);
    }

    public static Unit a(Composable composable, int i) {
        if (((Composer) composable).shouldExecute(i & 1, (i & 3) != 2)) {
            // Warns that direct DNS can resolve blocked sites to wrong addresses, so the
            // connection looks up while pages fail to load. It advises using direct DNS only when
            // domestic sites are wrongly sent through the proxy.
            BasicText.text(
                    I18nKt.T("直连 DNS 可能把被封锁的网站解析成错误的地址，表现为已连接却打不开网页（已知的境外网站不受影响）。只在国内网站被误判走代理、又确实需要直连时使用。"),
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

    public static Unit b(int i, Function1 function1, Composable composable, int i2) {
        int $dirty;
        // If bits 1 and 2 of i2 (mask 6) are zero, asks changed(i) and records 4 if it changed or
        // 2 if not. Otherwise keeps i2 as it is.
        if ((i2 & 6) == 0) {
            $dirty = i2 | (((Composer) composable).changed(i) ? 4 : 2);
        } else {
            $dirty = i2;
        }
        // Does the same for function1 in bits 4 and 5: 32 if changedInstance reports a change, 16
        // if not.
        if ((i2 & 48) == 0) {
            $dirty |= ((Composer) composable).changedInstance(function1) ? 32 : 16;
        }
        // The mask 147 keeps bits 0, 1, 4 and 7. A result of 146 means both inputs are unchanged,
        // bit 7 is set and bit 0 is clear. For example, i2 = 128 with nothing changed gives $dirty
        // = 146, so the second argument is false. If i changed, $dirty = 148 and 147 & 148 = 144,
        // so the argument is true.
        if (!((Composer) composable).shouldExecute($dirty & 1, (147 & $dirty) != 146)) {
            ((Composer) composable).skipToGroupEnd();
            return Unit.INSTANCE;
        }
        List<String> labels = ResolveDns.INSTANCE.labels();
        // The padding modifier starts from ModifierCompanion.INSTANCE, with 8.0f as the second
        // value and 13 as the last argument.
        Modifier modifier = PaddingHelper.padding(ModifierCompanion.INSTANCE, 0.0f, 8.0f, 0.0f, 0.0f, 13);
        // Shifting left by 3 moves i's bits under mask 112 and function1's bits under mask 896.
        // For example, $dirty = 148 gives i3 = 1184, so the flags passed on are 32 | 27648 | 128 =
        // 27808.
        int i3 = $dirty << 3;
        ComponentsKt.Segmented_FJfuzF0(
                labels,
                i,
                function1,
                modifier,
                38.0f,
                (Composer) composable,
                (i3 & 112) | 27648 | (i3 & 896),
                0
        );
        return Unit.INSTANCE;
    }

    public static Unit c(Composable composable, int i) {
        // Asks the user to confirm switching to direct DNS resolution. The text is drawn only when
        // the gate passes.
        if (((Composer) composable).shouldExecute(i & 1, (i & 3) != 2)) {
            BasicText.text(
                    I18nKt.T("改用直连 DNS 解析？"),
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

    public final Function getLambda$_1606104183$NextBox_NextBox_2_4_4_release() {
        return dnsQuestionLambda;
    }

    public final Function getLambda$_267340760$NextBox_NextBox_2_4_4_release() {
        return dnsHintLambda;
    }

    public final Lambda4 getLambda$1992166123$NextBox_NextBox_2_4_4_release() {
        return segmentedDnsLambda;
    }
}
