/*
 * Packs many small callbacks into one Producer class: each instance stores up to three captured
 * objects and an int kind, and invoke switches on kind to cast those objects to the types that
 * branch expects and then run it. Most branches forward straight to a screen-level handler. The
 * others carry inline logic for counters, coroutine launches, bring-into-view geometry,
 * composition recording, list providers and span lists. A kind and its three objects must match,
 * because a wrong pairing fails with ClassCastException at invoke time, not at construction.
 * BringIntoViewNode builds kind 2 to compute its parent-relative bounds.
 */
package unnamed;

import android.content.Context;

import dev.ralmevo.nextbox.data.Group;
import dev.ralmevo.nextbox.data.PolicyView;
import dev.ralmevo.nextbox.data.Repo;
import dev.ralmevo.nextbox.ui.KitKt;
import dev.ralmevo.nextbox.ui.MainActivityKt;
import dev.ralmevo.nextbox.ui.Selection;
import dev.ralmevo.nextbox.ui.Toaster;
import dev.ralmevo.nextbox.ui.screens.DnsOverridesKt;
import dev.ralmevo.nextbox.ui.screens.NodeDialogsKt;
import dev.ralmevo.nextbox.ui.screens.NodesScreenKt;
import dev.ralmevo.nextbox.ui.screens.PickersKt;
import dev.ralmevo.nextbox.ui.screens.QrKt;
import dev.ralmevo.nextbox.ui.screens.RuleSetScreenKt;
import dev.ralmevo.nextbox.ui.screens.RuleSheetsKt;
import dev.ralmevo.nextbox.ui.screens.RulesScreenKt;
import dev.ralmevo.nextbox.ui.screens.Service;
import dev.ralmevo.nextbox.ui.screens.SettingsPagesScreenKt;
import dev.ralmevo.nextbox.ui.screens.ThemePick;
import dev.ralmevo.nextbox.ui.screens.ThemeSheetKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class LambdaDispatch implements Producer {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The fields are final, so a callback's captured objects are fixed at construction. Kind
     * values 0 to 28 select named branches, and any other value reaches the default branch.
     */
    public LambdaDispatch(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Fixes kind 5 for the composition-recording branch, storing the composer, change list and
     * reader in that order.
     */
    public LambdaDispatch(ComposerCore composer, ChangeList changeList, SlotReader reader, Payload payload) {
        this.kind = 5;
        this.first = composer;
        this.second = changeList;
        this.third = reader;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: {
                Registry registry = (Registry) first;
                Counter counter = (Counter) second;
                Token token = (Token) third;
                // The registry is disposed before the counter update, so the count drops only
                // after disposal has run.
                registry.dispose();
                AtomicInteger atomic = (AtomicCounter) counter.count;
                int domain = token.domain;
                // Decrements only while the domain bits of the counter match the token.
                while (true) {
                    int current = atomic.get();
                    int next = ((current >>> 27) & 0xf) == domain ? current - 1 : current;
                    if (atomic.compareAndSet(current, next)) {
                        break;
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Gate gate = (Gate) first;
                CoroutineScope scope = (CoroutineScope) second;
                MutableState state = (MutableState) third;
                // Only an open gate launches Action in scope and resets state to false. A closed
                // gate leaves both untouched, and the branch still returns Unit.
                if (gate.isOpen()) {
                    ComposableLambda.launch(scope, null, null, new Action(gate, null, 0), 3);
                    state.setValue(Boolean.FALSE);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                BringIntoViewNode node = (BringIntoViewNode) first;
                Offset delta = BringIntoViewNode.bringIntoViewRect(node, (LayoutCoordinatesHolder) second, (BoundsProvider) third);
                // A null delta is returned as is. It arises when the node is not attached or not
                // yet placed, when the child's tail node is detached, or when the bounds provider
                // gives null.
                if (delta != null) {
                    NodeCoordinator coordinator = node.coordinator;
                    // A parentSize of -1 is the not-placed marker named in the message, and it is
                    // checked before the relocation offset is read.
                    if (PackedSizes.equal(coordinator.parentSize, -1L)) {
                        Errors.illegalState("Expected BringIntoViewRequester to not be used before parents are placed.");
                    }
                    // Flipping both sign bits negates the packed offset.
                    return delta.minus(
                            coordinator.relocationOffset(delta, coordinator.containerSize(), 0L) ^ 0x8000000080000000L);
                }
                return null;
            }
            case 3: {
                NodeCoordinator coordinator = (NodeCoordinator) first;
                SuspendFrame frame = (SuspendFrame) second;
                ModifierNode node = (ModifierNode) third;
                Callbacks requests = coordinator.requests;
                // Drains queued requests from the end of the vector. While the newest entry's rect
                // is null or already in view, that entry is removed and its continuation is
                // resumed with Unit. The first entry still out of view stops the loop, leaving it
                // and all older entries queued.
                while (true) {
                    Vector pending = requests.queue;
                    int size = pending.size;
                    if (size == 0) break;
                    if (size == 0) {
                        Failures.noSuchElement("MutableVector is empty.");
                        return null;
                    }
                    Offset bounds = (Offset) ((Entry) pending.content[size - 1]).rectProvider.invoke();
                    boolean accepted = bounds == null || NodeCoordinator.isInView(coordinator, bounds, 0L, 0L, 3);
                    if (!accepted) break;
                    Vector remaining = requests.queue;
                    ((Entry) remaining.removeAt(remaining.size - 1)).continuation.resumeWith(Unit.INSTANCE);
                }
                // The pending focus flag is cleared only once the focused rect is non-null and in
                // view; otherwise it stays set for a later pass.
                if (coordinator.pendingFocus) {
                    Offset bounds = (Offset) coordinator.focusedRect.invoke();
                    if (bounds != null && NodeCoordinator.isInView(coordinator, bounds, 0L, 0L, 3)) {
                        coordinator.pendingFocus = false;
                    }
                }
                // The frame receives the measured bounds after the queue is drained, whatever the
                // loop resumed.
                frame.element = coordinator.measureBounds(node, 0L);
                return Unit.INSTANCE;
            }
            case 4: {
                Function wrap = (Function) first;
                MutableState state1 = (MutableState) second;
                MutableState state2 = (MutableState) third;
                return DnsOverridesKt.handleOverrideEvent(wrap, state1, state2);
            }
            case 5: {
                ComposerCore composer = (ComposerCore) first;
                ChangeList changeList = (ChangeList) second;
                SlotReader reader = (SlotReader) third;
                ChangeWriter writer = composer.changeWriter;
                ChangeList savedChangeList = writer.changeList;
                // Runs with the given change list and reader, then restores the previous state.
                try {
                    // Each saved value is restored in its own finally, in reverse order of
                    // setting, so a throw from recordContent still leaves the writer and the
                    // composer as they were. Nulling the count overrides keeps the outer counts
                    // from applying while the content is recorded.
                    writer.changeList = changeList;
                    SlotReader savedReader = composer.reader;
                    int[] savedCounts = composer.countOverrides;
                    CountOverrideMap savedVirtualCounts = composer.virtualCountOverrides;
                    composer.countOverrides = null;
                    composer.virtualCountOverrides = null;
                    try {
                        composer.reader = reader;
                        boolean savedImplicitRoot = writer.implicitRoot;
                        try {
                            writer.implicitRoot = false;
                            composer.recordContent(null, null);
                        } finally {
                            writer.implicitRoot = savedImplicitRoot;
                        }
                    } finally {
                        composer.reader = savedReader;
                        composer.countOverrides = savedCounts;
                        composer.virtualCountOverrides = savedVirtualCounts;
                    }
                } finally {
                    writer.changeList = savedChangeList;
                }
                return Unit.INSTANCE;
            }
            case 6: {
                return KitKt.handleItemSelected((Function1) first, (List) second, (String) third);
            }
            case 7: {
                // The two states and the producer are read on every invoke, so each call builds a
                // ContentSpec from their current values rather than from values captured earlier.
                AnimatedState state = (MutableState) first;
                AnimatedState state1 = (MutableState) second;
                Producer producer = (Producer) third;
                ContentLambda content = (ContentLambda) state.getValue();
                Function1 block = (Function1) state1.getValue();
                int count = ((Number) producer.invoke()).intValue();
                return new ContentSpec(content, block, count);
            }
            case 8: {
                DerivedValue derived = (DerivedValue) first;
                ListScrollState scrollState = (ListScrollState) second;
                ItemScope scope = (ItemScope) third;
                // The key map is built from the current nearest range and content, then bundled
                // with the scroll state and scope into a new provider on every call.
                IntervalContent content = (IntervalContent) derived.getValue();
                IndexRange range = (IndexRange) ((RangeState) scrollState.scrollPosition.nearestRangeState).getValue();
                KeyIndexMap keyMap = new KeyIndexMap(range, content);
                return new ItemProvider(scrollState, content, scope, keyMap);
            }
            case 9: {
                return MainActivityKt.handleNameAsk((Function1) first, (MutableState) second, (Repo.NameAsk) third);
            }
            case 10: {
                String text = (String) first;
                return MainActivityKt.handleToastMessage((Toaster) second, (MutableState) third, text);
            }
            case 11: {
                SheetState sheet = (SheetState) first;
                CoroutineScope scope = (CoroutineScope) second;
                SheetState target = (SheetState) third;
                // Expansion is launched only when the sheet's confirmValueChange accepts Expanded,
                // and the branch returns true either way.
                if ((Boolean) ((Function1) sheet.anchors.confirmValueChange).invoke(SheetValue.Expanded)) {
                    ComposableLambda.launch(scope, null, null, new SheetAction(target, null, 6), 3);
                }
                return Boolean.TRUE;
            }
            case 12: {
                return NodeDialogsKt.handleDialogAction((CoroutineScope) first, (Function1) second, (MutableState) third);
            }
            case 13: {
                return NodesScreenKt.handleListUpdate((List) first, (AnimatedState) second, (MutableState) third);
            }
            case 14: {
                return NodesScreenKt.handleGroupAction((CoroutineScope) first, (MutableState) second, (Group) third);
            }
            case 15: {
                Set set = (Set) first;
                return NodesScreenKt.handleSelectionChange((MutableState) second, (MutableState) third, set);
            }
            case 16: {
                return NodesScreenKt.handleBulkAction((Set) first, (CoroutineScope) second, (Toaster) third);
            }
            case 17: {
                Anchor anchor = (Anchor) first;
                SpanCursor cursor = (SpanCursor) second;
                SpanSource source = (SpanSource) third;
                // A null anchor leaves the cursor where it is. Otherwise the cursor advances by
                // the distance from its position to the anchor's offset; for example, position 4
                // and anchor offset 10 advance it by 6.
                if (anchor != null) {
                    cursor.advance(cursor.offsetOf(anchor) - cursor.position);
                }
                List spans = PaddingHelper.collectSpans(cursor, null, cursor.position, null);
                Span last = (Span) CollectionOps.lastOrNull(spans);
                Integer group = last != null ? last.group : null;
                List following = source.spansFor(group);
                // The first following span continues the group of the last collected span.
                if (group != null && !following.isEmpty()) {
                    // If the last collected span is in group 2 and the following spans are [A
                    // starting at 10, B], the list becomes [Span(10, null, 2), B]. A null group or
                    // an empty following list leaves it unchanged.
                    Span head = (Span) CollectionOps.first(following);
                    List rest = CollectionOps.dropFirst(following);
                    int start = head.start;
                    following = CollectionOps.plus(ListFactory.listOf(new Span(start, null, group)), rest);
                }
                ArrayList combined = CollectionOps.plus(spans, following);
                boolean complete = source.isComplete();
                return new SpanList(complete, combined);
            }
            case 18: {
                return PickersKt.handleServicePicked((Function1) first, (Set) second, (Service) third);
            }
            case 19: {
                return QrKt.handleQrShare((String) first, (Context) second, (String) third);
            }
            case 20: {
                return QrKt.handleQrCopy((String) first, (Toaster) second, (Producer) third);
            }
            case 21: {
                return Repo.handleGroupUpdate((Group) first, (String) second, (String) third);
            }
            case 22: {
                return RuleSetScreenKt.handleRuleSetUpdate((List) first, (Map) second, (CoroutineScope) third);
            }
            case 23: {
                String text = (String) first;
                return RuleSetScreenKt.handleRuleSetMessage((ScreenState) second, (MutableState) third, text);
            }
            case 24: {
                String text = (String) first;
                return RuleSheetsKt.handleRuleSheetInput((MutableState) second, (MutableState) third, text);
            }
            case 25: {
                return RulesScreenKt.handlePolicySelected((Selection) first, (PolicyView) second, (AnimatedState) third);
            }
            case 26: {
                return RulesScreenKt.handlePolicyChanged((Selection) first, (PolicyView) second, (Function1) third);
            }
            case 27: {
                return RulesScreenKt.handleRuleToggle((Function1) first, (Set) second, (String) third);
            }
            case 28: {
                return SettingsPagesScreenKt.handleSettingsCopy((String) first, (ClipHelper) second, (Context) third);
            }
            // Reached for kind 29 and for any other value outside 0 to 28.
            default: {
                return ThemeSheetKt.handleThemePicked((Function1) first, (ThemePick) second, (MutableState) third);
            }
        }
    }
}
