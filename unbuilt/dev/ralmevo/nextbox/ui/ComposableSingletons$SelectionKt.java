/*
 * Holds two lambdas taking a gg2 scope, each an a40 made in the static initializer and returned
 * unchanged by its getter; both bodies only run the S check and draw nothing themselves.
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
public final class ComposableSingletons$SelectionKt {
    public static final ComposableSingletons$SelectionKt INSTANCE = new ComposableSingletons$SelectionKt();

    private static ts0 lambda$2068477041;

    private static ts0 lambda$195575061;

    /** Static entry points used by the generated lambda class. */
    public static m83 invokeLambda$195575061(gg2 scope, j50 composer, int changed) {
        return lambda_195575061$lambda$0(scope, composer, changed);
    }

    public static m83 invokeLambda$2068477041(gg2 scope, j50 composer, int changed) {
        return lambda_2068477041$lambda$0(scope, composer, changed);
    }

    private static final m83 lambda_2068477041$lambda$0(gg2 scope, j50 $composer, int $changed) {
        // With mask 17, changed 16 passes false to S and 17 passes true; when S returns false only
        // V is called.
        if (!((wt0) $composer).S($changed & 1, ($changed & 17) != 16)) {
            ((wt0) $composer).V();
        }
        return m83.a;
    }

    private static final m83 lambda_195575061$lambda$0(gg2 scope, j50 $composer, int $changed) {
        // Same body as the 2068477041 lambda; the two are told apart only by key and
        // ComponentLambda index.
        if (!((wt0) $composer).S($changed & 1, ($changed & 17) != 16)) {
            ((wt0) $composer).V();
        }
        return m83.a;
    }

    public final ts0 getLambda$195575061$NextBox_NextBox_2_4_4_release() {
        return lambda$195575061;
    }

    public final ts0 getLambda$2068477041$NextBox_NextBox_2_4_4_release() {
        return lambda$2068477041;
    }

    static {
        // 2068477041 pairs with ComponentLambda(11) and 195575061 with ComponentLambda(12), each
        // key repeating its field's number.
        lambda$2068477041 = new a40(2068477041, new ComponentLambda(11), false);
        lambda$195575061 = new a40(195575061, new ComponentLambda(12), false);
    }
}
