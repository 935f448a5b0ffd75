/*
 * Builds a card whose content is a switch row for showing which app owns each connection.
 * showAppsCard passes showAppsRowLambda to ComponentsKt.NbCard_83Szm6w. The row body builds a
 * SwitchRow, and flipping the switch goes through onShowAppsChanged to Prefs and Box. Both
 * function objects are static fields read through the getters on INSTANCE.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.bg.Box;
import dev.ralmevo.nextbox.data.Prefs;
import dev.ralmevo.nextbox.ui.ComponentsKt;
import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.a40;
import unnamed.es0;
import unnamed.i50;
import unnamed.j02;
import unnamed.j50;
import unnamed.m83;
import unnamed.r10;
import unnamed.ts0;
import unnamed.wt0;
import unnamed.zc1;

// Composable lambdas of the activity screen, created once and reused; each body is skipped when the composer reports no change.
public final class ComposableSingletons$ActivityScreenKt {

    public static final ComposableSingletons$ActivityScreenKt INSTANCE = new ComposableSingletons$ActivityScreenKt();

    private static ts0 showAppsRowLambda = new a40(2083496653, (ts0) (scope, composable, changed) -> showAppsRow((r10) scope, (j50) composable, ((Number) changed).intValue()), false);

    private static ts0 nbCardLambda = new a40(-314422330, (ts0) (scope, composable, changed) -> showAppsCard((zc1) scope, (j50) composable, ((Number) changed).intValue()), false);

    private static final m83 showAppsRow(r10 NbCard, j50 composable, int i) {
        wt0 composer = (wt0) composable;
        // With i = 16, i & 17 is 16, so the second argument to S is false. With i = 17 or 0 it is
        // true. The body runs only when S returns true; otherwise V is called.
        if (composer.S(i & 1, (i & 17) != 16)) {
            String title = I18nKt.T("显示连接所属应用");
            String summary = I18nKt.T("按应用统计流量要先知道连接来自哪个应用，略增耗电");
            Object rememberedValue = composer.P();
            // A new listener is built and passed to k0 only when P returns i50.a. Any other result
            // is cast to es0 and used as is.
            if (rememberedValue == i50.a) {
                rememberedValue = (es0) checked -> onShowAppsChanged((Boolean) checked);
                composer.k0(rememberedValue);
            }
            ComponentsKt.SwitchRow(title, summary, false, (es0) rememberedValue, false, null, composer, 3456, 48);
        } else {
            composer.V();
        }
        return m83.a;
    }

    private static final m83 onShowAppsChanged(boolean z) {
        // The preference is written before reloadIfRunning is called.
        Prefs.INSTANCE.setShowApps(z);
        Box.INSTANCE.reloadIfRunning();
        return m83.a;
    }

    private static final m83 showAppsCard(zc1 scope, j50 composable, int i) {
        wt0 composer = (wt0) composable;
        if (composer.S(i & 1, (i & 17) != 16)) {
            // The row is not called directly here. Its static function object is passed to
            // NbCard_83Szm6w as the seventh argument, beside a j02 built from four zeros.
            ComponentsKt.NbCard_83Szm6w(null, null, new j02(0.0f, 0.0f, 0.0f, 0.0f), 0.0f, 0L, 0L, showAppsRowLambda, composer, 1573248, 59);
        } else {
            composer.V();
        }
        return m83.a;
    }

    public final ts0 getShowAppsRowLambda() {
        return showAppsRowLambda;
    }

    public final ts0 getNbCardLambda() {
        return nbCardLambda;
    }
}
