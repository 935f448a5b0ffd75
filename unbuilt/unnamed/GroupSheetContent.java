/*
 * Captures the state and callbacks of a group sheet so that a content function, given a box scope,
 * a composer and an int mask, can run later. invoke casts its three untyped arguments and forwards
 * them, after every captured field, to GroupSheetKt.sheetContent. It keeps no state of its own and
 * changes nothing.
 */
package unnamed;

import dev.ralmevo.nextbox.ui.DragState;
import dev.ralmevo.nextbox.ui.Toaster;
import dev.ralmevo.nextbox.ui.screens.GroupSheetKt;
import dev.ralmevo.nextbox.ui.theme.NbColors;

import java.util.List;

public final class GroupSheetContent implements Function3 {
    public final List items;
    public final boolean expanded;
    public final Function0 onDismiss;
    public final NbColors colors;
    public final GroupOrder order;
    public final List groups;
    public final DragState dragState;
    public final List selected;
    public final LaunchScope scope;
    public final Toaster toaster;
    /**
     * Typed as ReadableState although the constructor receives a MutableState, so invoke only
     * hands it on as a read handle.
     */
    public final ReadableState animated;
    public final long height;
    public final Function1 onDrag;
    public final Function2 rowContent;
    public final Function0 onCancel;
    public final long threshold;
    public final MutableState dragOffset;
    public final MutableState dragTarget;

    @Override
    public final Object invoke(Object contentScope, Object composer, Object flags) {
        BoxScope boxScope = (BoxScope) contentScope;
        Composer composer2 = (Composer) composer;
        // Unboxing throws NullPointerException on a null mask and ClassCastException on a
        // non-Integer; the two casts above fail the same way on wrong types.
        int mask = (Integer) flags;
        return GroupSheetKt.sheetContent(items, expanded, onDismiss, colors, order, groups, dragState, selected, scope, toaster, animated, height, onDrag, rowContent, onCancel, threshold, dragOffset, dragTarget, boxScope, composer2, mask);
    }

    /**
     * Every argument is stored unchanged with no null checks, so a null list or callback only
     * surfaces when sheetContent uses it.
     */
    public GroupSheetContent(List items, boolean expanded, Function0 onDismiss, NbColors colors, GroupOrder order, List groups, DragState dragState, List selected, LaunchScope scope, Toaster toaster, MutableState animated, long height, Function1 onDrag, Function2 rowContent, Function0 onCancel, long threshold, MutableState dragOffset, MutableState dragTarget) {
        this.items = items;
        this.expanded = expanded;
        this.onDismiss = onDismiss;
        this.colors = colors;
        this.order = order;
        this.groups = groups;
        this.dragState = dragState;
        this.selected = selected;
        this.scope = scope;
        this.toaster = toaster;
        this.animated = animated;
        this.height = height;
        this.onDrag = onDrag;
        this.rowContent = rowContent;
        this.onCancel = onCancel;
        this.threshold = threshold;
        this.dragOffset = dragOffset;
        this.dragTarget = dragTarget;
    }
}
