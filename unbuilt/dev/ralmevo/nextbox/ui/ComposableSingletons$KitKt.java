/*
 * Holds two argument-free lambdas, each an a40 built in the static initializer from its own
 * KitLambda index and returned as-is by its getter; neither body draws anything beyond the S
 * check.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.KitLambda;
import unnamed.a40;
import unnamed.j50;
import unnamed.m83;
import unnamed.ss0;
import unnamed.wt0;

/** Holder for memoized composable lambdas. */
public final class ComposableSingletons$KitKt {
    public static final ComposableSingletons$KitKt INSTANCE = new ComposableSingletons$KitKt();

    private static ss0 _lambda$_298941167;

    private static ss0 _lambda$_272037871;

    /** Static entry points used by the generated lambda class. */
    public static m83 invokeLambda$_272037871(j50 composer, int changed) {
        return lambda__272037871$lambda$0(composer, changed);
    }

    public static m83 invokeLambda$_298941167(j50 composer, int changed) {
        return lambda__298941167$lambda$0(composer, changed);
    }

    private static final m83 lambda__272037871$lambda$0(j50 $composer, int $changed) {
        // Here the mask is 3 against 2: changed 2 passes false to S, changed 3 passes true, and a
        // false result leads only to V.
        if (!((wt0) $composer).S($changed & 1, ($changed & 3) != 2)) {
            ((wt0) $composer).V();
        }
        return m83.a;
    }

    private static final m83 lambda__298941167$lambda$0(j50 $composer, int $changed) {
        // Identical to the -272037871 body; the two differ only in key and KitLambda index.
        if (!((wt0) $composer).S($changed & 1, ($changed & 3) != 2)) {
            ((wt0) $composer).V();
        }
        return m83.a;
    }

    public final ss0 getLambda$_272037871$NextBox_NextBox_2_4_4_release() {
        return _lambda$_272037871;
    }

    public final ss0 getLambda$_298941167$NextBox_NextBox_2_4_4_release() {
        return _lambda$_298941167;
    }

    static {
        // Each key repeats its field's number, sign included: -298941167 pairs with KitLambda(5)
        // and -272037871 with KitLambda(6).
        _lambda$_298941167 = new a40(-298941167, new KitLambda(5), false);
        _lambda$_272037871 = new a40(-272037871, new KitLambda(6), false);
    }
}
