/*
 * Holds one lambda that takes a String, built once in the static initializer as an a40 keyed
 * 826636371 around ComponentLambda(8); each run either goes through V or draws FlagsKt.TaiwanFlag.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.ComponentLambda;
import unnamed.a40;
import unnamed.iq2;
import unnamed.j50;
import unnamed.m83;
import unnamed.ts0;
import unnamed.wt0;

/** Holder for memoized composable lambdas. */
public final class ComposableSingletons$FlagsKt {
    public static final ComposableSingletons$FlagsKt INSTANCE = new ComposableSingletons$FlagsKt();

    private static ts0 lambda$826636371;

    /** Static entry point used by the generated lambda class. */
    public static m83 invokeLambda$826636371(String value, j50 composer, int changed) {
        return lambda_826636371$lambda$0(value, composer, changed);
    }

    private static final m83 lambda_826636371$lambda$0(String value, j50 $composer, int $changed) {
        // With mask 17, changed 16 passes false to S and 17 passes true; when S returns false only
        // V runs.
        if (!((wt0) $composer).S($changed & 1, ($changed & 17) != 16)) {
            ((wt0) $composer).V();
        } else {
            // The flag gets iq2.c and the fixed value 6, not the incoming changed bits.
            FlagsKt.TaiwanFlag(iq2.c, (wt0) $composer, 6);
        }
        return m83.a;
    }

    public final ts0 getLambda$826636371$NextBox_NextBox_2_4_4_release() {
        return lambda$826636371;
    }

    static {
        lambda$826636371 = new a40(826636371, new ComponentLambda(8), false);
    }
}
