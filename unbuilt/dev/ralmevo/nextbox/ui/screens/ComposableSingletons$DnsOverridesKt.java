/*
 * Provides one function object for the DNS overrides screen: the title text for deleting a DNS
 * override entry.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.a40;
import unnamed.j50;
import unnamed.m83;
import unnamed.s23;
import unnamed.ss0;
import unnamed.wt0;

// Composable lambdas of the DNS overrides screen, created once and reused; each body is skipped when the composer reports no change.
public final class ComposableSingletons$DnsOverridesKt {

    public static final ComposableSingletons$DnsOverridesKt INSTANCE = new ComposableSingletons$DnsOverridesKt();

    private static ss0 deleteDnsOverrideLambda = new a40(-942881684, (ss0) (composable, changed) -> deleteDnsOverrideTitle((j50) composable, ((Integer) changed).intValue()), false);

    private static final m83 deleteDnsOverrideTitle(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        // S is fed i & 1 and (i & 3) != 2, and the body runs only when S returns true. With i = 3
        // the second value is true; with i = 2 it is false and V runs instead.
        if (composer.S(i & 1, (i & 3) != 2)) {
            s23.b(I18nKt.T("删除 DNS 复写"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    public final ss0 getDeleteDnsOverrideLambda() {
        return deleteDnsOverrideLambda;
    }
}
