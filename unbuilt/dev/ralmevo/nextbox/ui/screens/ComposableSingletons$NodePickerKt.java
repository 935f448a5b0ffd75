/*
 * Provides three bodies for the node picker: a search placeholder, a text asking whether to give
 * up this selection, and a text saying that the ticks just made will not be saved. Each lives in a
 * static field read through its getter. Each body hands one string from I18nKt.T to s23.b.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.a40;
import unnamed.j50;
import unnamed.m83;
import unnamed.s23;
import unnamed.ss0;
import unnamed.wt0;

// Composable lambdas of the node picker, created once and reused; each body is skipped when the composer reports no change.
public final class ComposableSingletons$NodePickerKt {

    public static final ComposableSingletons$NodePickerKt INSTANCE = new ComposableSingletons$NodePickerKt();

    private static ss0 searchNodeLambda = new a40(-272827688, (ss0) (composable, changed) -> searchNodePlaceholder((j50) composable, ((Integer) changed).intValue()), false);

    private static ss0 discardSelectionLambda = new a40(764446498, (ss0) (composable, changed) -> discardSelectionTitle((j50) composable, ((Integer) changed).intValue()), false);

    private static ss0 unsavedChangesHintLambda = new a40(-1844620863, (ss0) (composable, changed) -> unsavedChangesHint((j50) composable, ((Integer) changed).intValue()), false);

    private static final m83 unsavedChangesHint(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        // S receives i & 1 and (i & 3) != 2. So i = 2 sends false and ends in V, while i = 3 sends
        // true.
        if (composer.S(i & 1, (i & 3) != 2)) {
            // The text says the ticks just made will not be saved.
            s23.b(I18nKt.T("刚才勾选的变化不会保存。"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    private static final m83 searchNodePlaceholder(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        if (composer.S(i & 1, (i & 3) != 2)) {
            // The placeholder text means "search nodes".
            s23.b(I18nKt.T("搜索节点"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    private static final m83 discardSelectionTitle(j50 composable, int i) {
        wt0 composer = (wt0) composable;
        if (composer.S(i & 1, (i & 3) != 2)) {
            // The text asks whether to give up this selection.
            s23.b(I18nKt.T("放弃这次的选择？"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        } else {
            composer.V();
        }
        return m83.a;
    }

    public final ss0 getUnsavedChangesHintLambda() {
        return unsavedChangesHintLambda;
    }

    public final ss0 getSearchNodeLambda() {
        return searchNodeLambda;
    }

    public final ss0 getDiscardSelectionLambda() {
        return discardSelectionLambda;
    }
}
