/*
 * Provides two bodies for the apps screen: one for the empty state of a list and one for the
 * search field's placeholder text.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.a40;
import unnamed.gg2;
import unnamed.j50;
import unnamed.m83;
import unnamed.s23;
import unnamed.ss0;
import unnamed.ts0;
import unnamed.wt0;

// Composable lambdas of the apps screen, created once and reused; each body is skipped when the composer reports no change.
public final class ComposableSingletons$AppsKt {

    public static final ComposableSingletons$AppsKt INSTANCE = new ComposableSingletons$AppsKt();

    private static ts0 emptyAppsLambda = new a40(-383155420, (ts0) (scope, composable, changed) -> emptyApps((gg2) scope, (j50) composable, ((Number) changed).intValue()), false);

    private static ss0 searchAppsLambda = new a40(-78252953, (ss0) (composable, changed) -> searchAppsPlaceholder((j50) composable, ((Integer) changed).intValue()), false);

    /**
     * Takes a three-argument scope named LazyColumn but emits nothing. When S returns true it
     * simply returns; otherwise it calls V.
     */
    private static final m83 emptyApps(gg2 LazyColumn, j50 composable, int i) {
        wt0 composer = (wt0) composable;
        if (!composer.S(i & 1, (i & 17) != 16)) {
            composer.V();
        }
        return m83.a;
    }

    private static final m83 searchAppsPlaceholder(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        // Two-argument bodies test i & 3 against 2. For i = 2 the second argument to S is false;
        // for i = 3 it is true.
        if (composer.S(i & 1, (i & 3) != 2)) {
            // The text asks the user to search by app name or package name.
            s23.b(I18nKt.T("搜索应用名或包名"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    public final ts0 getEmptyAppsLambda() {
        return emptyAppsLambda;
    }

    public final ss0 getSearchAppsLambda() {
        return searchAppsLambda;
    }
}
