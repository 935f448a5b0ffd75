/*
 * Provides one function object for the home screen: the title text meaning the connection failed.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.a40;
import unnamed.j50;
import unnamed.m83;
import unnamed.s23;
import unnamed.ss0;
import unnamed.wt0;

// Composable lambdas of the home screen, created once and reused; each body is skipped when the composer reports no change.
public final class ComposableSingletons$HomeScreenKt {

    public static final ComposableSingletons$HomeScreenKt INSTANCE = new ComposableSingletons$HomeScreenKt();

    private static ss0 connectionFailedLambda = new a40(354399591, (ss0) (composable, changed) -> connectionFailedTitle((j50) composable, ((Integer) changed).intValue()), false);

    private static final m83 connectionFailedTitle(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        // The check passes i & 1 and (i & 3) != 2 to S. i = 0 yields (0, true) and i = 2 yields
        // (0, false); the latter ends in V.
        if (composer.S(i & 1, (i & 3) != 2)) {
            s23.b(I18nKt.T("连接失败"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    public final ss0 getConnectionFailedLambda() {
        return connectionFailedLambda;
    }
}
