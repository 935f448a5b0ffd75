/*
 * Holds one lambda taking a tm scope, a Backdrop, the composer and change bits, built as an a40
 * keyed 2101555481 around ScaffoldLambda(1); its body only runs the S check.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.ScaffoldLambda;
import unnamed.a40;
import unnamed.j50;
import unnamed.m83;
import unnamed.tm;
import unnamed.us0;
import unnamed.wt0;

/** Holder for memoized composable lambdas. */
public final class ComposableSingletons$ScaffoldKt {
    public static final ComposableSingletons$ScaffoldKt INSTANCE = new ComposableSingletons$ScaffoldKt();

    private static us0 lambda$2101555481;

    /** Static entry point used by the generated lambda class. */
    public static m83 invokeLambda$2101555481(tm scope, Backdrop backdrop, j50 composer, int changed) {
        return lambda_2101555481$lambda$0(scope, backdrop, composer, changed);
    }

    private static final m83 lambda_2101555481$lambda$0(tm scope, Backdrop backdrop, j50 $composer, int $changed) {
        // The mask here is 129 against 128: changed 128 passes false to S and 129 passes true; a
        // false result leads only to V.
        if (!((wt0) $composer).S($changed & 1, ($changed & 129) != 128)) {
            ((wt0) $composer).V();
        }
        return m83.a;
    }

    public final us0 getLambda$2101555481$NextBox_NextBox_2_4_4_release() {
        return lambda$2101555481;
    }

    static {
        lambda$2101555481 = new a40(2101555481, new ScaffoldLambda(1), false);
    }
}
