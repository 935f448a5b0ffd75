/*
 * Provides five text bodies for the nodes screen: a download speed test label and titles for
 * deleting a group, a group proxy, all group proxies and a single node. Every body follows one
 * pattern. S is asked with bits of the changed value i. If it returns true, the string passes
 * through I18nKt.T into s23.b with the remaining arguments fixed; if it returns false, V is
 * called. Each body sits in a static field and is returned by a getter, and the getters are
 * ordered differently from the fields.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.a40;
import unnamed.j50;
import unnamed.m83;
import unnamed.s23;
import unnamed.ss0;
import unnamed.wt0;

// Composable lambdas of the nodes screen, created once and reused; each body is skipped when the composer reports no change.
public final class ComposableSingletons$NodesScreenKt {

    public static final ComposableSingletons$NodesScreenKt INSTANCE = new ComposableSingletons$NodesScreenKt();

    private static ss0 speedTestLambda = new a40(-1699319995, (ss0) (composable, changed) -> speedTestLabel((j50) composable, ((Integer) changed).intValue()), false);

    private static ss0 deleteGroupProxyLambda = new a40(-1103738755, (ss0) (composable, changed) -> deleteGroupProxyTitle((j50) composable, ((Integer) changed).intValue()), false);

    private static ss0 deleteAllGroupProxiesLambda = new a40(-1376175042, (ss0) (composable, changed) -> deleteAllGroupProxiesTitle((j50) composable, ((Integer) changed).intValue()), false);

    private static ss0 deleteGroupLambda = new a40(-1045571576, (ss0) (composable, changed) -> deleteGroupTitle((j50) composable, ((Integer) changed).intValue()), false);

    private static ss0 deleteNodeLambda = new a40(1284174532, (ss0) (composable, changed) -> deleteNodeTitle((j50) composable, ((Integer) changed).intValue()), false);

    private static final m83 deleteGroupTitle(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        // Worked case: i = 2 makes i & 3 equal 2, so S gets (0, false). i = 1 gives (1, true).
        if (composer.S(i & 1, (i & 3) != 2)) {
            s23.b(I18nKt.T("删除分组"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    private static final m83 deleteGroupProxyTitle(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        if (composer.S(i & 1, (i & 3) != 2)) {
            // Deleting one group proxy and deleting all group proxies use separate texts and
            // separate function objects, so changing one leaves the other as it is.
            s23.b(I18nKt.T("删除分组代理"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    private static final m83 deleteAllGroupProxiesTitle(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        if (composer.S(i & 1, (i & 3) != 2)) {
            // The text covers every group proxy at once.
            s23.b(I18nKt.T("删除所有分组代理"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    private static final m83 speedTestLabel(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        if (composer.S(i & 1, (i & 3) != 2)) {
            // The label reads as testing download speed.
            s23.b(I18nKt.T("测下载速度"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    private static final m83 deleteNodeTitle(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        if (composer.S(i & 1, (i & 3) != 2)) {
            // The text is the title for deleting a single node.
            s23.b(I18nKt.T("删除节点"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    public final ss0 getDeleteGroupLambda() {
        return deleteGroupLambda;
    }

    public final ss0 getDeleteGroupProxyLambda() {
        return deleteGroupProxyLambda;
    }

    public final ss0 getDeleteAllGroupProxiesLambda() {
        return deleteAllGroupProxiesLambda;
    }

    public final ss0 getSpeedTestLambda() {
        return speedTestLambda;
    }

    public final ss0 getDeleteNodeLambda() {
        return deleteNodeLambda;
    }
}
