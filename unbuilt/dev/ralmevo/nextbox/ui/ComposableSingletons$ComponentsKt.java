/*
 * Holds one lambda taking a gg2 scope, created in the static initializer as an a40 keyed
 * -752000109 around ComponentLambda(6) and returned unchanged by the getter; its body draws
 * nothing of its own.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.ComponentLambda;
import unnamed.a40;
import unnamed.gg2;
import unnamed.j50;
import unnamed.m83;
import unnamed.ts0;
import unnamed.wt0;

/** Holder for memoized composable lambdas. */
public final class ComposableSingletons$ComponentsKt {
    public static final ComposableSingletons$ComponentsKt INSTANCE = new ComposableSingletons$ComponentsKt();

    private static ts0 _lambda$_752000109;

    /** Static entry point used by the generated lambda class. */
    public static m83 invokeLambda$_752000109(gg2 scope, j50 composer, int changed) {
        return lambda__752000109$lambda$0(scope, composer, changed);
    }

    private static final m83 lambda__752000109$lambda$0(gg2 scope, j50 $composer, int $changed) {
        // S receives bit 0 of changed and whether changed & 17 differs from 16. For example, 16
        // gives false and 17 gives true; when S returns false only V runs.
        if (!((wt0) $composer).S($changed & 1, ($changed & 17) != 16)) {
            ((wt0) $composer).V();
        }
        return m83.a;
    }

    public final ts0 getLambda$_752000109$NextBox_NextBox_2_4_4_release() {
        return _lambda$_752000109;
    }

    static {
        _lambda$_752000109 = new a40(-752000109, new ComponentLambda(6), false);
    }
}
