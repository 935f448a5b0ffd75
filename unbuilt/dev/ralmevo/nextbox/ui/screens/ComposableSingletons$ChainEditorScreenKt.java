/*
 * Provides one function object for the chain editor: a body that shows the label text for the name
 * field.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.a40;
import unnamed.j50;
import unnamed.m83;
import unnamed.s23;
import unnamed.ss0;
import unnamed.wt0;

// Composable lambdas of the chain editor screen, created once and reused; each body is skipped when the composer reports no change.
public final class ComposableSingletons$ChainEditorScreenKt {

    public static final ComposableSingletons$ChainEditorScreenKt INSTANCE = new ComposableSingletons$ChainEditorScreenKt();

    private static ss0 chainNameLambda = new a40(1523119790, (ss0) (composable, changed) -> chainNameLabel((j50) composable, ((Integer) changed).intValue()), false);

    private static final m83 chainNameLabel(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        // The body runs only when S returns true for bit 0 of i and for whether i & 3 differs from
        // 2. For example, i = 2 gives false and falls through to V.
        if (composer.S(i & 1, (i & 3) != 2)) {
            // The text means "Name".
            s23.b(I18nKt.T("名称"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    public final ss0 getChainNameLambda() {
        return chainNameLambda;
    }
}
