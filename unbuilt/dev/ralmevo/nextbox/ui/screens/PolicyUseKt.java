/*
 * Draws the card for one policy: a header row with a selection tick, status ring, name,
 * description, status line and fold chevron, then either a compact summary or the full, sortable
 * member list. PolicyUseCard records which arguments changed, fills in defaults, works out the
 * current node id and hands everything to renderPolicyBox through the card's content lambda.
 * renderPolicyBox shows renderNodeList while folded and renderSortedList while open, and both draw
 * nodes through renderMemberItem or renderMemberRow. Latency, speed and profile data come only
 * from the caller's lookup functions keyed by node id, and a latency or speed of zero means
 * nothing is known.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.data.ModelsKt;
import dev.ralmevo.nextbox.data.PolicyNode;
import dev.ralmevo.nextbox.data.PolicyView;
import dev.ralmevo.nextbox.data.Profile;
import dev.ralmevo.nextbox.ui.ComponentsKt;
import dev.ralmevo.nextbox.ui.FlagsKt;
import dev.ralmevo.nextbox.ui.FormatKt;
import dev.ralmevo.nextbox.ui.I18nKt;
import dev.ralmevo.nextbox.ui.Motion;
import dev.ralmevo.nextbox.ui.NbIcons;
import dev.ralmevo.nextbox.ui.NodeTextKt;
import dev.ralmevo.nextbox.ui.PolicyTextKt;
import dev.ralmevo.nextbox.ui.SelectionKt;
import dev.ralmevo.nextbox.ui.Sorting;
import dev.ralmevo.nextbox.ui.theme.Nb;
import dev.ralmevo.nextbox.ui.theme.NbColors;
import dev.ralmevo.nextbox.ui.theme.NbType;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlignmentHolder;
import unnamed.AnimatedState;
import unnamed.AnimatedValue;
import unnamed.Arrangement;
import unnamed.BasicText;
import unnamed.BiasAlign;
import unnamed.Bits;
import unnamed.BorderModifier;
import unnamed.BorderStroke;
import unnamed.BoxMeasure;
import unnamed.BoxScope;
import unnamed.BrushHolder;
import unnamed.Collections2;
import unnamed.Color2;
import unnamed.ColorFilter;
import unnamed.Composable;
import unnamed.ComposableLambda;
import unnamed.ComposerSetters;
import unnamed.ComposerState;
import unnamed.Coordinator;
import unnamed.CornerSize;
import unnamed.EmptyKey;
import unnamed.EmptyMarker;
import unnamed.FloatHolder;
import unnamed.FloatSetter;
import unnamed.FontWeight;
import unnamed.Function1;
import unnamed.HashUtil;
import unnamed.HorizontalAlignment;
import unnamed.HorizontalArrangement;
import unnamed.IconButtonHelper;
import unnamed.Icons;
import unnamed.ImageVector;
import unnamed.IntHashUtil;
import unnamed.ItemScope;
import unnamed.Lambda3;
import unnamed.LayoutPolicy;
import unnamed.ListUtils;
import unnamed.MeasurePolicy;
import unnamed.MeasurePolicy2;
import unnamed.Modifier;
import unnamed.Modifier2;
import unnamed.ModifierCompanion;
import unnamed.ModifierMaterializer;
import unnamed.MutableState;
import unnamed.MutableStateFactory;
import unnamed.NodeFactory;
import unnamed.NodeKey;
import unnamed.NodeKeys;
import unnamed.NodeSetter;
import unnamed.ObjectsUtil;
import unnamed.PaddingHelper;
import unnamed.PaddingHelper2;
import unnamed.PaddingValues;
import unnamed.PainterRes;
import unnamed.Pair;
import unnamed.Producer;
import unnamed.RoundedCorners;
import unnamed.ScopeUpdate;
import unnamed.ShapeDefaults;
import unnamed.SizeModifiers;
import unnamed.Spacer;
import unnamed.TextStyle;
import unnamed.TextUnits;
import unnamed.Unit;
import unnamed.VerticalAlignment;
import unnamed.VerticalArrangement;
import unnamed.WeightModifier;
import unnamed.WidthModifier;

/**
 * Holds only static composable functions and their small helpers; the only state lives in the
 * composer's remembered slots and in the per-card showAll flag.
 */
public final class PolicyUseKt {
    /**
     * Emits the card. The last three ints are bit words: changed and changed1 carry the caller's
     * per-argument change slots, and defaults picks which optional arguments fall back, from bit
     * 0x20 for selecting up to 0x8000 for profileOf. The defaults give a card that is not
     * selecting and not selected, has no long press, reports zero latency and speed, uses a fresh
     * sort, has no sort callback or tests, is expanded, has no fold toggle and has no profiles.
     */
    public static final void PolicyUseCard(PolicyView view, boolean inUse, long activeId, Producer onClick,
            Function1 onSelectNode, boolean selecting, boolean selected, Producer onLongClick, Function1 latencyOf,
            Function1 speedOf, MemberSort sort, Function1 onSort, MemberTests tests, boolean expanded,
            Producer onToggleExpand, Function1 profileOf, Composable composable, int changed, int changed1,
            int defaults) {
        int dirty = changed;
        int dirty1 = changed1;
        Coordinator composer = (Coordinator) composable;
        // The group opened here is closed by endRestartGroup further down on both the run and skip
        // paths, so no path may return between them.
        composer.startRestartGroup(-319644981);
        // Record which arguments changed since the last composition.
        if ((changed & 6) == 0) {
            // view fills the lowest slot: 4 means it differs from the last composition and 2 means
            // it is the same. Bit 8 of changed switches from an equality check to an identity
            // check. When the caller already filled this slot, its bits are kept and no check is
            // made.
            dirty = (((changed & 8) == 0 ? composer.changed(view) : composer.changedInstance(view)) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            // Each later argument takes the next three-bit slot with the same pattern, so inUse
            // records 32 or 16, activeId 256 or 128, and so on up to speedOf at 0x20000000 or
            // 0x10000000, which fills the first word.
            dirty |= composer.changedFlag(inUse) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.changedLong(activeId) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composer.changedInstance(onClick) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= composer.changedInstance(onSelectNode) ? 16384 : 8192;
        }
        // A defaulted argument gets both low bits of its slot, 0x30000 for selecting. That value
        // still holds the bit the skip check tests, so a defaulted argument is never compared and
        // never forces the body to run on its own.
        int selectingDefault = defaults & 0x20;
        if (selectingDefault != 0) {
            dirty |= 0x30000;
        } else if ((changed & 0x30000) == 0) {
            dirty |= composer.changedFlag(selecting) ? 131072 : 65536;
        }
        int selectedDefault = defaults & 0x40;
        if (selectedDefault != 0) {
            dirty |= 0x180000;
        } else if ((changed & 0x180000) == 0) {
            dirty |= composer.changedFlag(selected) ? 1048576 : 524288;
        }
        int longClickDefault = defaults & 0x80;
        Producer longClick = onLongClick;
        if (longClickDefault != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0xc00000) == 0) {
            dirty |= composer.changedInstance(onLongClick) ? 8388608 : 4194304;
        }
        int latencyDefault = defaults & 0x100;
        if (latencyDefault != 0) {
            dirty |= 0x6000000;
        } else if ((changed & 0x6000000) == 0) {
            dirty |= composer.changedInstance(latencyOf) ? 67108864 : 33554432;
        }
        int speedDefault = defaults & 0x200;
        if (speedDefault != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x30000000) == 0) {
            dirty |= composer.changedInstance(speedOf) ? 536870912 : 268435456;
        }
        // The second word starts again at the lowest slot, with sort. A defaulted sort is marked
        // unchanged, 2, without being compared, unlike the other defaults, which set both bits.
        if ((changed1 & 6) == 0) {
            dirty1 = changed1 | ((defaults & 0x400) == 0 && composer.changed(sort) ? 4 : 2);
        }
        int sortByDefault = defaults & 0x800;
        if (sortByDefault != 0) {
            dirty1 |= 0x30;
        } else if ((changed1 & 0x30) == 0) {
            dirty1 |= composer.changedInstance(onSort) ? 32 : 16;
        }
        int testsDefault = defaults & 0x1000;
        if (testsDefault != 0) {
            dirty1 |= 0x180;
        } else if ((changed1 & 0x180) == 0) {
            dirty1 |= composer.changed(tests) ? 256 : 128;
        }
        int expandedDefault = defaults & 0x2000;
        if (expandedDefault != 0) {
            dirty1 |= 0xc00;
        } else if ((changed1 & 0xc00) == 0) {
            // The test is written inverted but gives the same marks as the others: 2048 when
            // expanded differs and 1024 when it matches.
            dirty1 |= !composer.changedFlag(expanded) ? 1024 : 2048;
        }
        int toggleDefault = defaults & 0x4000;
        if (toggleDefault != 0) {
            dirty1 |= 0x6000;
        } else if ((changed1 & 0x6000) == 0) {
            dirty1 |= composer.changedInstance(onToggleExpand) ? 16384 : 8192;
        }
        int profileDefault = defaults & 0x8000;
        if (profileDefault != 0) {
            dirty1 |= 0x30000;
        } else if ((changed1 & 0x30000) == 0) {
            dirty1 |= composer.changedInstance(profileOf) ? 131072 : 65536;
        }
        // These locals hold the resolved values on both paths, so the restart lambda below can
        // capture them whether or not the body ran.
        Function1 latency;
        Function1 speed;
        MemberSort memberSort;
        Function1 sortBy;
        MemberTests memberTests;
        Producer toggle;
        Function1 profile;
        // The mask keeps bit 0 and the unchanged bit of every slot. It equals the all-unchanged
        // pattern only when no argument was reported changed and bit 0 is clear, and only then may
        // shouldExecute skip the body. A single change, such as inUse recording 32 instead of 16,
        // breaks the match.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x12492493) != 306783378 || (dirty1 & 0x12493) != 74898)) {
            composer.startDefaults();
            EmptyKey empty = EmptyMarker.EMPTY;
            // Bit 0 of changed marks a replay from the restart lambda, which passes values that
            // are already resolved. The default group is then skipped and the arguments are kept
            // as given, unless the composer reports its defaults as invalid.
            if ((changed & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
                latency = latencyOf;
                memberSort = sort;
                memberTests = tests;
                toggle = onToggleExpand;
                profile = profileOf;
                speed = speedOf;
                sortBy = onSort;
            } else {
                // Plain defaults are written straight into the parameters, so the restart lambda
                // later replays the resolved values rather than the raw ones.
                if (selectingDefault != 0) {
                    selecting = false;
                }
                if (selectedDefault != 0) {
                    selected = false;
                }
                if (longClickDefault != 0) {
                    longClick = null;
                }
                if (latencyDefault != 0) {
                    // A defaulted lookup is remembered rather than created anew, so it keeps one
                    // identity across compositions and does not look like a changed argument
                    // further down. rememberedValue returns the slot at this position, so these
                    // remember calls have to keep their order.
                    Object remembered = composer.rememberedValue();
                    if (remembered == empty) {
                        // zeroLatency answers 0 for every id, which all renderers here read as no
                        // measurement.
                        remembered = (Function1) id -> zeroLatency(((Number) id).longValue());
                        composer.updateRememberedValue(remembered);
                    }
                    latency = (Function1) remembered;
                } else {
                    latency = latencyOf;
                }
                if (speedDefault != 0) {
                    Object remembered = composer.rememberedValue();
                    if (remembered == empty) {
                        remembered = (Function1) id -> zeroId(((Number) id).longValue());
                        composer.updateRememberedValue(remembered);
                    }
                    speed = (Function1) remembered;
                } else {
                    speed = speedOf;
                }
                if ((defaults & 0x400) != 0) {
                    // A new MemberSort is built when none is passed; renderSortedList later reads
                    // its by and dir values to choose the row order.
                    memberSort = new MemberSort(null, null, 3, null);
                } else {
                    memberSort = sort;
                }
                if (sortByDefault != 0) {
                    sortBy = null;
                } else {
                    sortBy = onSort;
                }
                memberTests = testsDefault != 0 ? null : tests;
                // Without an explicit value the card starts open; collapsing still needs a toggle
                // callback as well.
                expanded = expandedDefault != 0 ? true : expanded;
                toggle = toggleDefault != 0 ? null : onToggleExpand;
                if (profileDefault != 0) {
                    Object remembered = composer.rememberedValue();
                    if (remembered == empty) {
                        // nullProfile answers null for every id, which leaves renderMemberRow
                        // without a transport label or latency error.
                        remembered = (Function1) id -> nullProfile(((Number) id).longValue());
                        composer.updateRememberedValue(remembered);
                    }
                    profile = (Function1) remembered;
                } else {
                    profile = profileOf;
                }
            }
            // Closes the defaults group opened above on both of its branches.
            composer.endDefaults();
            NbColors colors = Nb.INSTANCE.getC(composer, 6);
            // The wrapped lookup is rebuilt when the latency slot holds exactly the changed mark,
            // 0x4000000, or when view changed, checked by equality or, with its identity bit set,
            // by identity. Otherwise the remembered wrapper keeps the latency function and view it
            // captured earlier.
            boolean lookupInvalid = (0xe000000 & dirty) == 67108864
                    | ((dirty & 0xe) == 4 || (dirty & 8) != 0 && composer.changedInstance(view));
            Object lookup = composer.rememberedValue();
            if (lookupInvalid || lookup == empty) {
                final Function1 rawLatency = latency;
                // Every renderer below receives this wrapper instead of the raw lookup, so a node
                // without a measured latency shows its own stored latency.
                lookup = (Function1) id -> latencyOrFallback(rawLatency, view, ((Number) id).longValue());
                composer.updateRememberedValue(lookup);
            }
            final Function1 latencyLookup = (Function1) lookup;
            // Node shown as current: the pinned one while in use, otherwise the policy's own selection.
            long currentId;
            // A nonzero activeId wins only while the policy is in use; 0 stands for no pinned
            // node.
            if (inUse && activeId != 0L) {
                currentId = activeId;
            } else if (ObjectsUtil.areEqual(view.getMode(), "select")) {
                long selectedId = view.getSelected();
                Long found = null;
                for (PolicyNode node : view.getNodes()) {
                    if (node.getId() == selectedId) {
                        found = selectedId;
                        break;
                    }
                }
                if (found != null) {
                    currentId = found;
                } else {
                    PolicyNode first = (PolicyNode) Collections2.firstOrNull(view.getNodes());
                    Long firstId;
                    if (first != null) {
                        firstId = first.getId();
                    } else {
                        firstId = null;
                    }
                    if (firstId != null) {
                        currentId = firstId;
                    } else {
                        currentId = 0L;
                    }
                }
            } else if (ObjectsUtil.areEqual(view.getMode(), "speed") || ObjectsUtil.areEqual(view.getMode(), "fallback")) {
                // Speed and fallback modes have no first-node fallback: the selected id counts
                // only if a node carries it, otherwise the result is 0, the same as for every
                // other mode.
                long selectedId = view.getSelected();
                currentId = 0L;
                for (PolicyNode node : view.getNodes()) {
                    if (node.getId() == selectedId) {
                        currentId = selectedId;
                        break;
                    }
                }
            } else {
                currentId = 0L;
            }
            // The whole card takes taps through onClick and long presses through longClick, which
            // is null when defaulted.
            Modifier2 cardModifier = PaddingHelper.combinedClickable(ModifierCompanion.INSTANCE, false, longClick, false,
                    onClick, 239);
            PaddingValues cardPadding = new PaddingValues(14.0F, 14.0F, 14.0F, 14.0F);
            // The background marks selection and the border marks use; while selecting, the border
            // stays plain even for the policy in use.
            long background = selected ? colors.getAccentSoft_0d7_KjU() : colors.getCard_0d7_KjU();
            long border;
            if (inUse && !selecting) {
                border = Color2.withAlpha(0.6F, colors.getAccent_0d7_KjU());
            } else {
                border = colors.getCardBorder_0d7_KjU();
            }
            // Final copies let the content lambda capture values that the defaults block may have
            // reassigned.
            final MemberSort cardSort = memberSort;
            final Producer cardToggle = toggle;
            final boolean cardSelecting = selecting;
            final boolean cardExpanded = expanded;
            final Function1 cardProfile = profile;
            final boolean cardSelected = selected;
            final long current = currentId;
            final Function1 cardSpeed = speed;
            final Function1 cardSortBy = sortBy;
            final MemberTests cardTests = memberTests;
            // The card's content is a remembered lambda under a fixed group key; each call
            // forwards the captured values to renderPolicyBox, with current being the id worked
            // out above.
            ComponentsKt.NbCard_83Szm6w(cardModifier, null, cardPadding, 0.0F, background, border,
                    ComposableLambda.rememberLambda(-1904739630,
                    (Lambda3) (cardScope, cardComposer, cardFlags) -> renderPolicyBox(cardToggle, cardExpanded,
                    cardSelecting, view, cardSelected, inUse, colors, latencyLookup, current, onSelectNode, cardSpeed,
                    cardSortBy, cardTests, cardSort, cardProfile, (BoxScope) cardScope, (Composable) cardComposer,
                    (Integer) cardFlags), composer), composer, 1573248, 10);
        } else {
            // On the skip path nothing is emitted and the incoming arguments pass through
            // unchanged, so the restart lambda still gets a full set of values.
            composer.skipToGroupEnd();
            latency = latencyOf;
            speed = speedOf;
            memberTests = tests;
            toggle = onToggleExpand;
            profile = profileOf;
            memberSort = sort;
            sortBy = onSort;
        }
        // When the composer returns a scope, its block replays this card with the resolved values
        // and the original change words. rerenderPolicyUseCard sets bit 0 on the way, so the
        // replay keeps those values instead of resolving defaults again.
        ScopeUpdate scope = composer.endRestartGroup();
        if (scope != null) {
            final boolean restartSelecting = selecting;
            final boolean restartSelected = selected;
            final Producer restartLongClick = longClick;
            final Function1 restartLatency = latency;
            final Function1 restartSpeed = speed;
            final MemberSort restartSort = memberSort;
            final Function1 restartSortBy = sortBy;
            final MemberTests restartTests = memberTests;
            final boolean restartExpanded = expanded;
            final Producer restartToggle = toggle;
            final Function1 restartProfile = profile;
            scope.block = (restartComposer, restartFlags) -> rerenderPolicyUseCard(view, inUse, activeId, onClick,
                    onSelectNode, restartSelecting, restartSelected, restartLongClick, restartLatency, restartSpeed,
                    restartSort, restartSortBy, restartTests, restartExpanded, restartToggle, restartProfile, changed,
                    changed1, defaults, (Composable) restartComposer, (Integer) restartFlags);
        }
    }

    /**
     * Default lookups: a latency of 0 and a speed of 0 read as unmeasured everywhere in this file,
     * because the renderers test latency against zero and speed for being above zero.
     */
    private static final int zeroLatency(long id) {
        return 0;
    }

    private static final long zeroId(long id) {
        return 0L;
    }

    /**
     * A null profile makes renderMemberRow drop the transport label and pass an empty error to
     * LatencyText.
     */
    private static final Profile nullProfile(long id) {
        return null;
    }

    // Falls back to the node's own latency when no measurement is known.
    private static final int latencyOrFallback(Function1 latencyOf, PolicyView view, long id) {
        // Any nonzero measured value, negative ones included, is returned unchanged, and only 0
        // triggers the fallback. For id 5 with a measured 0 and node 5 storing 120, the result is
        // 120. If node 5 is absent or stores null, the result is 0.
        Object measured = latencyOf.invoke(id);
        int latency = ((Number) measured).intValue();
        Integer fallback = null;
        Integer known = (Integer) (latency == 0 ? null : measured);
        if (known != null) {
            return known;
        }
        PolicyNode found = null;
        for (PolicyNode node : view.getNodes()) {
            if (node.getId() == id) {
                found = node;
                break;
            }
        }
        if (found != null) {
            fallback = found.getLatency();
        }
        if (fallback != null) {
            return fallback;
        }
        return 0;
    }

    /**
     * Content of the card. It lays out the header row, then two animated sections that never show
     * together: the summary from renderNodeList while folded and the full list from
     * renderSortedList while open. Both stay hidden when the policy has no nodes.
     */
    private static final Unit renderPolicyBox(Producer onToggle, boolean expanded, boolean selecting, PolicyView view,
            boolean selected, boolean inUse, NbColors colors, Function1 latencyOf, long currentId,
            Function1 onSelectNode, Function1 speedOf, Function1 onSort, MemberTests tests, MemberSort sort,
            Function1 profileOf, BoxScope scope, Composable composable, int flags) {
        boolean visible = true;
        // Bit 0 forces a run. With bit 0 clear and bit 4 set, shouldExecute may skip the content
        // entirely.
        boolean shouldRender = (flags & 0x11) != 16;
        Coordinator composer = (Coordinator) composable;
        if (composer.shouldExecute(flags & 1, shouldRender)) {
            HorizontalAlignment centerVertically = AlignmentHolder.centerVertically;
            MeasurePolicy rowPolicy = LayoutPolicy.rowPolicy(Arrangement.start, centerVertically, composer, 48);
            // The key hash, the local map and the materialized modifier are read before the node
            // is opened and stored on it right after.
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            ComposerState localMap = composer.currentLocalMap();
            ModifierCompanion base = ModifierCompanion.INSTANCE;
            Modifier2 rowModifier = ModifierMaterializer.materialize(composer, base);
            NodeFactory factory = NodeKeys.nodeFactory;
            // A node is created only while the composer is inserting; later passes reuse the
            // existing one. The setters that follow fill in the new or reused node before any of
            // its children are emitted.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            NodeKey setPolicy = NodeKeys.setMeasurePolicy;
            ComposerSetters.set(composer, setPolicy, rowPolicy);
            NodeKey setLocals = NodeKeys.setLocalMap;
            ComposerSetters.set(composer, setLocals, localMap);
            Integer hash = keyHash;
            NodeKey setHash = NodeKeys.setKeyHash;
            ComposerSetters.set(composer, setHash, hash);
            NodeSetter check = NodeKeys.checkNode;
            ComposerSetters.update(composer, check);
            NodeKey setModifier = NodeKeys.setModifier;
            ComposerSetters.set(composer, setModifier, rowModifier);
            // The tick is emitted in every state; SelectTick itself receives selecting and
            // selected.
            SelectionKt.SelectTick(selecting, selected, null, composer, 0, 4);
            // The status ring shows only outside selection. It is an 18-unit circle whose ring is
            // 5 wide in the accent colour when in use and 2 wide in the line colour otherwise,
            // followed by 12 units of space.
            if (!selecting) {
                // Each branch opens its own replace group with its own key, even when the group is
                // empty. Switching selection on or off then swaps whole groups instead of mixing
                // their remembered slots.
                composer.startReplaceGroup(-1531477275);
                Modifier2 dotSize = SizeModifiers.size(base, 18.0F);
                RoundedCorners circle = PaddingHelper2.circle;
                Modifier2 dot = Modifier.clip(dotSize, circle);
                float ringWidth = inUse ? 5.0F : 2.0F;
                Icons.box(BorderModifier.border(dot, ringWidth, inUse ? colors.getAccent_0d7_KjU() : colors.getLine_0d7_KjU(),
                        circle), composer, 0);
                Spacer.spacer(composer, SizeModifiers.width(base, 12.0F));
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-1531224532);
                composer.endGroup(false);
            }
            // The text column takes weight 1, so it fills the width left between the ring and the
            // chevron.
            WidthModifier weight = new WidthModifier(1.0F, true);
            MeasurePolicy2 columnPolicy = BoxMeasure.columnPolicy(Arrangement.top, AlignmentHolder.start, composer, 0);
            int columnHash = Long.hashCode(composer.compoundKeyHash);
            ComposerState columnLocals = composer.currentLocalMap();
            Modifier2 columnModifier = ModifierMaterializer.materialize(composer, weight);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            ComposerSetters.set(composer, setPolicy, columnPolicy);
            ComposerSetters.set(composer, setLocals, columnLocals);
            IntHashUtil.applyKeyHash(columnHash, composer, setHash, composer, check);
            ComposerSetters.set(composer, setModifier, columnModifier);
            // The name uses the accent ink while in use; the second line comes from policyHow,
            // which receives the whole view.
            String name = view.getName();
            NbType type = NbType.INSTANCE;
            TextStyle bodyBold = type.getBodyBold();
            BasicText.text(name, null, inUse ? colors.getAccentInk_0d7_KjU() : colors.getText_0d7_KjU(), 0L, null, null,
                    0L, null, null, 0L, 2, false, 1, 0, bodyBold, composer, 0, 24960, 110586);
            String how = PolicyTextKt.policyHow(view);
            TextStyle small = type.getSmall();
            BasicText.text(how, null, colors.getMuted_0d7_KjU(), 0L, null, null, 0L, null, null, 0L, 0, false, 1, 0,
                    small, composer, 0, 24576, 114682);
            // Closes the text column node opened above.
            composer.endGroup(true);
            // The status line picks one of three replace groups: a localized notice in the bad
            // colour when there are no nodes, a bold localized label in accent ink when in use, or
            // nothing. The empty check comes first, so an in-use policy with no nodes shows only
            // the notice.
            if (view.getNodes().isEmpty()) {
                composer.startReplaceGroup(-1530801258);
                String noNodes = I18nKt.T("\u6ca1\u6709\u53ef\u7528\u8282\u70b9");
                TextStyle noNodesStyle = type.getSmall();
                BasicText.text(noNodes, null, colors.getBad_0d7_KjU(), 0L, null, null, 0L, null, null, 0L, 0, false, 0,
                        0, noNodesStyle, composer, 0, 0, 131066);
                composer.endGroup(false);
            } else if (inUse) {
                composer.startReplaceGroup(-1530721557);
                String inUseText = I18nKt.T("\u6b63\u5728\u4f7f\u7528");
                TextStyle inUseStyle = TextStyle.copy(type.getSmall(), 0L, 0L, FontWeight.strong, null, 0L, 0L, null,
                        null, 0, 16777211);
                BasicText.text(inUseText, null, colors.getAccentInk_0d7_KjU(), 0L, null, null, 0L, null, null, 0L, 0,
                        false, 0, 0, inUseStyle, composer, 0, 0, 131066);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-1530614452);
                composer.endGroup(false);
            }
            EmptyKey empty = EmptyMarker.EMPTY;
            // The chevron needs a toggle callback, at least one node and no selection in progress.
            // The same checks, minus the node check, decide collapsed below.
            if (onToggle != null && !view.getNodes().isEmpty() && !selecting) {
                composer.startReplaceGroup(-1530468783);
                // The rotation animates toward 180 when open and toward 0 when folded, using
                // Motion's base timing; "pfold" labels the animation.
                AnimatedState rotation = AnimatedValue.animateFloat(expanded ? 180.0F : 0.0F, Motion.INSTANCE.base(),
                        "pfold", composer, 3072, 20);
                // A 30-unit circular tap target with 4 units of start padding calls onToggle. Its
                // click label follows the same open or folded choice as the icon's description.
                Modifier2 buttonModifier = PaddingHelper.clickable(Modifier.clip(SizeModifiers.size(
                        PaddingHelper.padding(base, 4.0F, 0.0F, 0.0F, 0.0F, 14), 30.0F), PaddingHelper2.circle), false,
                        expanded ? I18nKt.T("\u6536\u8d77") : I18nKt.T("\u5c55\u5f00"), onToggle, 13);
                // The tap target is a box that centers the 18-unit chevron.
                PainterRes boxPolicy = Icons.boxPolicy(AlignmentHolder.center, false);
                int boxHash = Long.hashCode(composer.compoundKeyHash);
                ComposerState boxLocals = composer.currentLocalMap();
                Modifier2 boxModifier = ModifierMaterializer.materialize(composer, buttonModifier);
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(factory);
                } else {
                    composer.useNode();
                }
                ComposerSetters.set(composer, setPolicy, boxPolicy);
                ComposerSetters.set(composer, setLocals, boxLocals);
                IntHashUtil.applyKeyHash(boxHash, composer, setHash, composer, check);
                ComposerSetters.set(composer, setModifier, boxModifier);
                ImageVector chevronDown = NbIcons.INSTANCE.getChevronDown();
                String label = expanded ? I18nKt.T("\u6536\u8d77") : I18nKt.T("\u5c55\u5f00");
                long muted = colors.getMuted_0d7_KjU();
                Modifier2 iconSize = SizeModifiers.size(base, 18.0F);
                // The layer block is rebuilt only when the animated state object changes. It reads
                // the angle through applySlider each time it runs, rather than capturing one value
                // here.
                boolean rotationChanged = composer.changed(rotation);
                Object rotationLayer = composer.rememberedValue();
                if (rotationChanged || rotationLayer == empty) {
                    rotationLayer = (Function1) layer -> applySlider(rotation, (FloatSetter) layer);
                    composer.updateRememberedValue(rotationLayer);
                }
                IconButtonHelper.icon(chevronDown, label, Arrangement.withLayer(iconSize, (Function1) rotationLayer),
                        muted, composer, 0, 0);
                // The first call closes the box node and the second closes the chevron's replace
                // group.
                composer.endGroup(true);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-1529858548);
                composer.endGroup(false);
            }
            // Closes the header row opened at the top of this content.
            composer.endGroup(true);
            boolean collapsed;
            // collapsed holds only when there is a toggle callback, the card is folded and no
            // selection is running. With onToggle null, expanded is ignored and the full list
            // shows.
            if (onToggle != null && !expanded && !selecting) {
                collapsed = true;
            } else {
                collapsed = false;
            }
            // The summary needs collapsed and at least one node, and the full list below needs not
            // collapsed and at least one node. Exactly one of them is visible for a policy with
            // nodes, and neither is visible for an empty one.
            boolean showSummary = collapsed && !view.getNodes().isEmpty();
            Motion motion = Motion.INSTANCE;
            PaddingHelper.animatedVisibility(showSummary, null, motion.reveal(), motion.conceal(), null,
                    ComposableLambda.rememberLambda(-1267656278,
                    (Lambda3) (itemScope, itemComposer, itemFlags) -> renderNodeList(view, latencyOf, colors, currentId,
                    onSelectNode, speedOf, (ItemScope) itemScope, (Composable) itemComposer, (Integer) itemFlags),
                    composer), composer, 196608, 18);
            // showAll lives in remembered state that is reset to false whenever the view's id
            // changes, so a card reused for another policy starts with the short list.
            boolean idChanged = composer.changedLong(view.getId());
            Object state = composer.rememberedValue();
            if (idChanged || state == empty) {
                state = MutableStateFactory.stateOf(Boolean.FALSE);
                composer.updateRememberedValue(state);
            }
            MutableState showAll = (MutableState) state;
            // visible is always true, so this reduces to not collapsed and a non-empty node list.
            PaddingHelper.animatedVisibility(collapsed || view.getNodes().isEmpty() ? false : visible, null,
                    motion.reveal(), motion.conceal(), null,
                    ComposableLambda.rememberLambda(1580482977,
                    (Lambda3) (itemScope, itemComposer, itemFlags) -> renderSortedList(onSort, tests, selecting, view,
                    sort, latencyOf, speedOf, colors, showAll, currentId, profileOf, onSelectNode,
                    (ItemScope) itemScope, (Composable) itemComposer, (Integer) itemFlags), composer), composer,
                    196608, 18);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Reads the current animated angle as a float.
     */
    private static final float sliderValue(AnimatedState animatedState) {
        return ((Number) animatedState.getValue()).floatValue();
    }

    /**
     * Layer callback that copies the animated angle into the chevron's rotation.
     */
    private static final Unit applySlider(AnimatedState animatedState, FloatSetter floatSetter) {
        float rotation = sliderValue(animatedState);
        ((FloatHolder) floatSetter).setRotation(rotation);
        return Unit.INSTANCE;
    }

    /**
     * Summary shown while folded. It is an indented column holding the current node's chip, the
     * next daily test time for scheduled policies that are not in select mode, and a line with the
     * node count. Once any latency is known, that line also shows the count of reachable nodes and
     * the fastest latency.
     */
    private static final Unit renderNodeList(PolicyView view, Function1 latencyOf, NbColors colors, long currentId,
            Function1 onSelectNode, Function1 speedOf, ItemScope scope, Composable composable, int flags) {
        HorizontalArrangement start = Arrangement.start;
        HorizontalAlignment centerVertically = AlignmentHolder.centerVertically;
        boolean shouldRender = (flags & 0x11) != 16;
        Coordinator composer = (Coordinator) composable;
        if (composer.shouldExecute(flags & 1, shouldRender)) {
            List<PolicyNode> nodes = view.getNodes();
            // Latencies come from the wrapped lookup in node order. Only positive values count as
            // reachable, and the smallest of them becomes fastest. For latencies 0, 85, -1 and 40,
            // reachable is 85 and 40 and fastest is 40; with none positive, fastest is null.
            ArrayList<Integer> latencies = new ArrayList<>(ListUtils.sizeOrDefault(nodes, 10));
            for (PolicyNode node : nodes) {
                latencies.add(Integer.valueOf(((Number) latencyOf.invoke(Long.valueOf(node.getId()))).intValue()));
            }
            ArrayList<Integer> reachable = new ArrayList<>();
            int count = latencies.size();
            int index = 0;
            while (index < count) {
                Integer latency = latencies.get(index);
                index++;
                if (latency.intValue() > 0) {
                    reachable.add(latency);
                }
            }
            Integer fastest = (Integer) Collections2.minOrNull(reachable);
            ModifierCompanion base = ModifierCompanion.INSTANCE;
            Modifier2 columnModifier = PaddingHelper.padding(base, 30.0F, 8.0F, 0.0F, 0.0F, 12);
            MeasurePolicy2 columnPolicy = BoxMeasure.columnPolicy(new BorderStroke(6.0F, true, new BrushHolder(0)),
                    AlignmentHolder.start, composer, 6);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            ComposerState localMap = composer.currentLocalMap();
            Modifier2 materialized = ModifierMaterializer.materialize(composer, columnModifier);
            NodeFactory factory = NodeKeys.nodeFactory;
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            ComposerSetters.set(composer, NodeKeys.setMeasurePolicy, columnPolicy);
            ComposerSetters.set(composer, NodeKeys.setLocalMap, localMap);
            Integer hash = keyHash;
            ComposerSetters.set(composer, NodeKeys.setKeyHash, hash);
            ComposerSetters.update(composer, NodeKeys.checkNode);
            ComposerSetters.set(composer, NodeKeys.setModifier, materialized);
            // When no node carries currentId, the line with the current chip is replaced by an
            // empty group.
            PolicyNode current = null;
            for (PolicyNode node : view.getNodes()) {
                if (node.getId() == currentId) {
                    current = node;
                    break;
                }
            }
            if (current == null) {
                composer.startReplaceGroup(-1212934758);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-1212934757);
                MeasurePolicy rowPolicy = LayoutPolicy.rowPolicy(start, centerVertically, composer, 48);
                int rowHash = Long.hashCode(composer.compoundKeyHash);
                ComposerState rowLocals = composer.currentLocalMap();
                Modifier2 rowModifier = ModifierMaterializer.materialize(composer, base);
                NodeFactory rowFactory = NodeKeys.nodeFactory;
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(rowFactory);
                } else {
                    composer.useNode();
                }
                ComposerSetters.set(composer, NodeKeys.setMeasurePolicy, rowPolicy);
                ComposerSetters.set(composer, NodeKeys.setLocalMap, rowLocals);
                Integer rowKey = rowHash;
                ComposerSetters.set(composer, NodeKeys.setKeyHash, rowKey);
                ComposerSetters.update(composer, NodeKeys.checkNode);
                ComposerSetters.set(composer, NodeKeys.setModifier, rowModifier);
                // A localized prefix, 6 units of space, then the current node's chip drawn in its
                // current style.
                String usingText = I18nKt.T("\u6b63\u5728\u7528");
                TextStyle small = NbType.INSTANCE.getSmall();
                BasicText.text(usingText, null, colors.getMuted_0d7_KjU(), 0L, null, null, 0L, null, null, 0L, 0, false,
                        0, 0, small, composer, 0, 0, 131066);
                Spacer.spacer(composer, SizeModifiers.width(base, 6.0F));
                renderMemberItem(colors, view, onSelectNode, speedOf, latencyOf, current, true, composer,
                        PolicyNode.$stable | 0x30);
                composer.endGroup(true);
                composer.endGroup(false);
            }
            // Only policies whose mode is not select and whose schedule is daily get this line;
            // nextDailyTest turns the view's times into the value placed into the localized
            // pattern.
            if (!ObjectsUtil.areEqual(view.getMode(), "select") && ObjectsUtil.areEqual(view.getSchedule(), "daily")) {
                composer.startReplaceGroup(-1212560835);
                String nextTest = I18nKt.T("\u4e0b\u6b21\u6d4b\u8bd5 %s", PolicyTextKt.nextDailyTest(view.getTimes()));
                TextStyle small = NbType.INSTANCE.getSmall();
                BasicText.text(nextTest, null, colors.getMuted_0d7_KjU(), 0L, null, null, 0L, null, null, 0L, 0, false,
                        0, 0, small, composer, 0, 0, 131066);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-1212445918);
                composer.endGroup(false);
            }
            MeasurePolicy summaryPolicy = LayoutPolicy.rowPolicy(start, centerVertically, composer, 48);
            int summaryHash = Long.hashCode(composer.compoundKeyHash);
            ComposerState summaryLocals = composer.currentLocalMap();
            Modifier2 summaryModifier = ModifierMaterializer.materialize(composer, base);
            NodeFactory summaryFactory = NodeKeys.nodeFactory;
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(summaryFactory);
            } else {
                composer.useNode();
            }
            ComposerSetters.set(composer, NodeKeys.setMeasurePolicy, summaryPolicy);
            ComposerSetters.set(composer, NodeKeys.setLocalMap, summaryLocals);
            Integer summaryKey = summaryHash;
            ComposerSetters.set(composer, NodeKeys.setKeyHash, summaryKey);
            ComposerSetters.update(composer, NodeKeys.checkNode);
            ComposerSetters.set(composer, NodeKeys.setModifier, summaryModifier);
            // The node count is formatted into a localized pattern and set in the strong weight.
            String nodeCount = I18nKt.T("%d \u4e2a\u8282\u70b9", Integer.valueOf(view.getNodes().size()));
            TextStyle countStyle = NbType.INSTANCE.getSmall();
            BasicText.text(nodeCount, null, colors.getText_0d7_KjU(), 0L, FontWeight.strong, null, 0L, null, null, 0L,
                    0, false, 0, 0, countStyle, composer, 1572864, 0, 131002);
            // The reachability summary appears once any node has a measured latency.
            boolean anyMeasured = false;
            // Any nonzero value counts, negatives included. With latencies 0 and -1 the block
            // still shows, with 0 available and a dash for fastest, because no value is positive.
            for (Integer latency : latencies) {
                if (latency.intValue() != 0) {
                    anyMeasured = true;
                    break;
                }
            }
            if (anyMeasured) {
                composer.startReplaceGroup(704705472);
                String availableLabel = IntHashUtil.concat(" \u00b7 ", I18nKt.T("\u53ef\u7528"));
                TextStyle labelStyle = NbType.INSTANCE.getSmall();
                BasicText.text(availableLabel, null, colors.getMuted_0d7_KjU(), 0L, null, null, 0L, null, null, 0L, 0,
                        false, 0, 0, labelStyle, composer, 0, 0, 131066);
                // Available counts only positive latencies, the same rule that picked fastest
                // above.
                int available = 0;
                for (Integer latency : latencies) {
                    if (latency.intValue() > 0) {
                        available++;
                    }
                }
                // withSuffix adds a space after the count; the good colour and the strong weight
                // set the number apart from its label.
                String availableText = HashUtil.withSuffix(available, " ");
                NbType type = NbType.INSTANCE;
                TextStyle availableStyle = type.getSmall();
                long good = colors.getGood_0d7_KjU();
                FontWeight strong = FontWeight.strong;
                BasicText.text(availableText, null, good, 0L, strong, null, 0L, null, null, 0L, 0, false, 0, 0,
                        availableStyle, composer, 1572864, 0, 131002);
                String fastestLabel = IntHashUtil.concat(" \u00b7 ", I18nKt.T("\u6700\u5feb"));
                TextStyle fastestLabelStyle = type.getSmall();
                BasicText.text(fastestLabel, null, colors.getMuted_0d7_KjU(), 0L, null, null, 0L, null, null, 0L, 0,
                        false, 0, 0, fastestLabelStyle, composer, 0, 0, 131066);
                // 40 becomes " 40 ms"; a null fastest shows a dash after the space.
                String fastestText = " ".concat(fastest != null ? fastest.intValue() + " ms" : "\u2014");
                TextStyle fastestStyle = type.getSmall();
                // latencyColor from GroupCardKt picks the colour from the fastest value, and it
                // also receives null.
                BasicText.text(fastestText, null, GroupCardKt.latencyColor(fastest, composer, 0), 0L, strong,
                        ColorFilter.mono, 0L, null, null, 0L, 0, false, 0, 0, fastestStyle, composer, 1572864, 0,
                        130874);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(705195582);
                composer.endGroup(false);
            }
            // Close the summary row and then the indented column.
            composer.endGroup(true);
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Reads the per-card flag that lifts the eight-row limit.
     */
    private static final boolean isShowingAll(MutableState showAll) {
        return (Boolean) showAll.getValue();
    }

    /**
     * Writes that flag; the only writer is toggleExpanded.
     */
    private static final void setShowingAll(MutableState showAll, boolean value) {
        showAll.setValue(value);
    }

    /**
     * Content shown while open: the member rows in sorted order, a show-all toggle for long lists,
     * and two stat tiles for fastest latency and fastest download. The tiles appear only when sort
     * and test callbacks are present and no selection is running.
     */
    private static final Unit renderSortedList(Function1 onSort, MemberTests tests, boolean selecting, PolicyView view,
            MemberSort sort, Function1 latencyOf, Function1 speedOf, NbColors colors, MutableState showAll,
            long currentId, Function1 profileOf, Function1 onSelectNode, ItemScope scope, Composable composable,
            int flags) {
        boolean shouldRender = (flags & 0x11) != 16;
        Coordinator composer = (Coordinator) composable;
        if (composer.shouldExecute(flags & 1, shouldRender)) {
            VerticalArrangement top = Arrangement.top;
            VerticalAlignment start = AlignmentHolder.start;
            MeasurePolicy2 columnPolicy = BoxMeasure.columnPolicy(top, start, composer, 0);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            ComposerState localMap = composer.currentLocalMap();
            ModifierCompanion base = ModifierCompanion.INSTANCE;
            Modifier2 columnModifier = ModifierMaterializer.materialize(composer, base);
            NodeFactory factory = NodeKeys.nodeFactory;
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            NodeKey setPolicy = NodeKeys.setMeasurePolicy;
            ComposerSetters.set(composer, setPolicy, columnPolicy);
            NodeKey setLocals = NodeKeys.setLocalMap;
            ComposerSetters.set(composer, setLocals, localMap);
            Integer hash = keyHash;
            NodeKey setHash = NodeKeys.setKeyHash;
            ComposerSetters.set(composer, setHash, hash);
            NodeSetter check = NodeKeys.checkNode;
            ComposerSetters.update(composer, check);
            NodeKey setModifier = NodeKeys.setModifier;
            ComposerSetters.set(composer, setModifier, columnModifier);
            // 8 units of space go above, then a nested column inset 22 at the start holds the
            // rows.
            Spacer.spacer(composer, SizeModifiers.height(base, 8.0F));
            Modifier2 listPadding = PaddingHelper.padding(base, 22.0F, 0.0F, 0.0F, 0.0F, 14);
            MeasurePolicy2 listPolicy = BoxMeasure.columnPolicy(top, start, composer, 0);
            int listHash = Long.hashCode(composer.compoundKeyHash);
            ComposerState listLocals = composer.currentLocalMap();
            Modifier2 listModifier = ModifierMaterializer.materialize(composer, listPadding);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            ComposerSetters.set(composer, setPolicy, listPolicy);
            ComposerSetters.set(composer, setLocals, listLocals);
            IntHashUtil.applyKeyHash(listHash, composer, setHash, composer, check);
            ComposerSetters.set(composer, setModifier, listModifier);
            // A by value of latency or speed sorts through Sorting with dir; any other value keeps
            // the view's own node order. Each selector is remembered and is rebuilt only when its
            // lookup function changes.
            String by = sort.getBy();
            boolean byLatency = ObjectsUtil.areEqual(by, "latency");
            EmptyKey empty = EmptyMarker.EMPTY;
            List sorted;
            if (byLatency) {
                composer.startReplaceGroup(1083200952);
                Sorting sorting = Sorting.INSTANCE;
                List<PolicyNode> nodes = view.getNodes();
                String dir = sort.getDir();
                boolean latencyChanged = composer.changed(latencyOf);
                Object selector = composer.rememberedValue();
                if (latencyChanged || selector == empty) {
                    selector = (Function1) item -> nodeLatency(latencyOf, (PolicyNode) item);
                    composer.updateRememberedValue(selector);
                }
                // byLatency receives the node list, the direction string and a per-node selector
                // that reads the wrapped latency lookup.
                sorted = sorting.byLatency(nodes, dir, (Function1) selector);
                composer.endGroup(false);
            } else if (ObjectsUtil.areEqual(by, "speed")) {
                composer.startReplaceGroup(1083203610);
                Sorting sorting = Sorting.INSTANCE;
                List<PolicyNode> nodes = view.getNodes();
                String dir = sort.getDir();
                boolean speedChanged = composer.changed(speedOf);
                Object selector = composer.rememberedValue();
                if (speedChanged || selector == empty) {
                    selector = (Function1) item -> nodeSpeed(speedOf, (PolicyNode) item);
                    composer.updateRememberedValue(selector);
                }
                sorted = sorting.bySpeed(nodes, dir, (Function1) selector);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(1083206002);
                composer.endGroup(false);
                sorted = view.getNodes();
            }
            // Collapsed lists show eight rows and keep the current node among them.
            List shown;
            // With 12 sorted nodes and the current one tenth, the first 8 miss it, so the rows
            // become the current node followed by the first 7. When no node carries currentId,
            // currentOnly stays empty and only the first 7 show. With showAll set, or with 8 nodes
            // or fewer, every sorted node shows.
            if (!isShowingAll(showAll) && sorted.size() > 8) {
                shown = Collections2.take(sorted, 8);
                boolean containsCurrent = false;
                for (Object item : shown) {
                    if (((PolicyNode) item).getId() == currentId) {
                        containsCurrent = true;
                        break;
                    }
                }
                if (!containsCurrent) {
                    ArrayList<Object> currentOnly = new ArrayList<>();
                    for (Object item : sorted) {
                        if (((PolicyNode) item).getId() == currentId) {
                            currentOnly.add(item);
                        }
                    }
                    shown = Collections2.plus(currentOnly, Collections2.take(shown, 7));
                }
            } else {
                shown = sorted;
            }
            // Rows are emitted in one replace group without per-row keys, so a row's remembered
            // click handler follows its position in the list.
            composer.startReplaceGroup(1083218299);
            for (PolicyNode node : (List<PolicyNode>) shown) {
                // current is an id match, so every node sharing currentId is highlighted.
                renderMemberRow(profileOf, latencyOf, speedOf, colors, view, onSelectNode, node,
                        node.getId() == currentId, composer, PolicyNode.$stable);
            }
            composer.endGroup(false);
            int size = sorted.size();
            // The toggle appears whenever the sorted list has more than 8 nodes, in either state.
            // Folded, it shows a localized label carrying the full count; open, it shows the
            // localized collapse label.
            if (size > 8) {
                composer.startReplaceGroup(-779854165);
                String toggleText = isShowingAll(showAll) ? I18nKt.T("\u6536\u8d77")
                        : I18nKt.T("\u663e\u793a\u5168\u90e8 %d \u4e2a", Integer.valueOf(sorted.size()));
                long fontSize = TextUnits.sp(12);
                long accentInk = colors.getAccentInk_0d7_KjU();
                FontWeight strong = FontWeight.strong;
                VerticalAlignment centerHorizontally = AlignmentHolder.centerHorizontally;
                // The toggle text is centered in its column, clipped to 8-unit rounded corners,
                // and padded 12 by 6 around its tap area.
                Modifier2 toggleShape = Modifier.clip(new BiasAlign(centerHorizontally), PaddingHelper2.rounded(8.0F));
                boolean stateChanged = composer.changed(showAll);
                Object toggle = composer.rememberedValue();
                // The toggle lambda flips showAll and is rebuilt only when the state object itself
                // changes.
                if (stateChanged || toggle == empty) {
                    toggle = (Producer) () -> toggleExpanded(showAll);
                    composer.updateRememberedValue(toggle);
                }
                BasicText.text(toggleText, PaddingHelper.paddingXY(PaddingHelper.clickable(toggleShape, false, null,
                        (Producer) toggle, 15), 12.0F, 6.0F), accentInk, fontSize, strong, null, 0L, null, null, 0L, 0,
                        false, 0, 0, null, composer, 1597440, 0, 262056);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-779457675);
                composer.endGroup(false);
            }
            // Closes the inset column that holds the rows; the stats row below sits in the outer
            // column.
            composer.endGroup(true);
            // Stats need both onSort and tests and no selection in progress, so a card that uses
            // the null default for either never shows them.
            if (onSort != null && tests != null && !selecting) {
                composer.startReplaceGroup(81641399);
                List<PolicyNode> nodes = view.getNodes();
                ArrayList<Integer> latencies = new ArrayList<>(ListUtils.sizeOrDefault(nodes, 10));
                for (PolicyNode node : nodes) {
                    latencies.add(Integer.valueOf(((Number) latencyOf.invoke(Long.valueOf(node.getId()))).intValue()));
                }
                ArrayList<Integer> reachable = new ArrayList<>();
                int latencyCount = latencies.size();
                int latencyIndex = 0;
                while (latencyIndex < latencyCount) {
                    Integer latency = latencies.get(latencyIndex);
                    latencyIndex++;
                    if (latency.intValue() > 0) {
                        reachable.add(latency);
                    }
                }
                Integer fastest = (Integer) Collections2.minOrNull(reachable);
                List<PolicyNode> speedNodes = view.getNodes();
                ArrayList<Long> speeds = new ArrayList<>(ListUtils.sizeOrDefault(speedNodes, 10));
                for (PolicyNode node : speedNodes) {
                    speeds.add(Long.valueOf(((Number) speedOf.invoke(Long.valueOf(node.getId()))).longValue()));
                }
                ArrayList<Long> measured = new ArrayList<>();
                int speedCount = speeds.size();
                int speedIndex = 0;
                while (speedIndex < speedCount) {
                    Long speed = speeds.get(speedIndex);
                    speedIndex++;
                    if (speed.longValue() > 0L) {
                        measured.add(speed);
                    }
                }
                // topSpeed is the largest positive speed, or null when there is none. For speeds
                // 0, 2048 and 512 it is 2048. fastest above uses the same positive-latency rule as
                // the summary.
                Long topSpeed = null;
                for (Long speed : measured) {
                    if (topSpeed == null || topSpeed.compareTo(speed) < 0) {
                        topSpeed = speed;
                    }
                }
                // dirOf maps a sort key to the sort's direction only when that key is the active
                // one, and to an empty string otherwise, so at most one tile shows a direction.
                boolean sortChanged = composer.changed(sort);
                Object dirOf = composer.rememberedValue();
                if (sortChanged || dirOf == empty) {
                    dirOf = (Function1) key -> dirIfBy(sort, (String) key);
                    composer.updateRememberedValue(dirOf);
                }
                Function1 sortDir = (Function1) dirOf;
                // The row fills the width, inset 30 at the start and 10 at the top; both tiles
                // take weight 1 and split the width evenly.
                Modifier2 statsPadding = PaddingHelper.padding(SizeModifiers.fillWidth(base, 1.0F), 30.0F, 10.0F, 0.0F,
                        0.0F, 12);
                MeasurePolicy statsPolicy = LayoutPolicy.rowPolicy(new BorderStroke(6.0F, true, new BrushHolder(0)),
                        AlignmentHolder.top, composer, 6);
                int statsHash = Long.hashCode(composer.compoundKeyHash);
                ComposerState statsLocals = composer.currentLocalMap();
                Modifier2 statsModifier = ModifierMaterializer.materialize(composer, statsPadding);
                NodeFactory statsFactory = NodeKeys.nodeFactory;
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(statsFactory);
                } else {
                    composer.useNode();
                }
                ComposerSetters.set(composer, NodeKeys.setMeasurePolicy, statsPolicy);
                ComposerSetters.set(composer, NodeKeys.setLocalMap, statsLocals);
                Integer statsKey = statsHash;
                ComposerSetters.set(composer, NodeKeys.setKeyHash, statsKey);
                ComposerSetters.update(composer, NodeKeys.checkNode);
                ComposerSetters.set(composer, NodeKeys.setModifier, statsModifier);
                String latencyTitle = I18nKt.T("\u6700\u5feb\u5ef6\u8fdf");
                // Both value texts start from a dash. The speed one keeps it unless a top speed
                // exists and fmtSpeed returns text.
                String speedText = "\u2014";
                String latencyText = fastest != null ? fastest.intValue() + " ms" : "\u2014";
                long latencyColor = GroupCardKt.latencyColor(fastest, composer, 0);
                Modifier2 latencyWeight = WeightModifier.weight(base, 1.0F);
                String latencyDir = (String) sortDir.invoke("latency");
                NbIcons icons = NbIcons.INSTANCE;
                ImageVector bolt = icons.getBolt();
                // The hint and the running flag follow tests.getLatency(), so the hint switches
                // between two localized strings. The tile's test action comes from tests, while
                // its sort action is a remembered call of onSort with latency that is rebuilt when
                // onSort changes.
                String latencyHint = I18nKt.T(tests.getLatency() ? "\u505c\u6b62\u6d4b\u5ef6\u8fdf"
                        : "\u6d4b\u8fd9\u4e00\u7ec4\u7684\u5ef6\u8fdf");
                boolean latencyRunning = tests.getLatency();
                boolean idle = tests.getIdle();
                Producer onLatency = tests.getOnLatency();
                boolean latencySortChanged = composer.changed(onSort);
                Object sortByLatency = composer.rememberedValue();
                if (latencySortChanged || sortByLatency == empty) {
                    sortByLatency = (Producer) () -> invokeLatencyKey(onSort);
                    composer.updateRememberedValue(sortByLatency);
                }
                GroupCardKt.Stat_Lb_0hxI(latencyTitle, latencyText, latencyColor, latencyWeight, latencyDir, bolt,
                        latencyHint, latencyRunning, idle, onLatency, (Producer) sortByLatency, composer, 0, 0, 0);
                // The speed tile mirrors the latency one with tests.getSpeed(), tests.getOnSpeed()
                // and onSort called with speed; its value uses the plain text colour rather than a
                // latency colour.
                String speedTitle = I18nKt.T("\u6700\u5feb\u4e0b\u8f7d");
                if (topSpeed != null) {
                    String formatted = FormatKt.fmtSpeed(topSpeed.longValue());
                    if (formatted != null) {
                        speedText = formatted;
                    }
                }
                long textColor = colors.getText_0d7_KjU();
                Modifier2 speedWeight = WeightModifier.weight(base, 1.0F);
                String speedDir = (String) sortDir.invoke("speed");
                ImageVector download = icons.getDownload();
                String speedHint = I18nKt.T(tests.getSpeed() ? "\u505c\u6b62\u6d4b\u4e0b\u8f7d\u901f\u5ea6"
                        : "\u6d4b\u8fd9\u4e00\u7ec4\u7684\u4e0b\u8f7d\u901f\u5ea6");
                boolean speedRunning = tests.getSpeed();
                boolean speedIdle = tests.getIdle();
                Producer onSpeed = tests.getOnSpeed();
                boolean speedSortChanged = composer.changed(onSort);
                Object sortBySpeed = composer.rememberedValue();
                if (speedSortChanged || sortBySpeed == empty) {
                    sortBySpeed = (Producer) () -> invokeSpeedKey(onSort);
                    composer.updateRememberedValue(sortBySpeed);
                }
                GroupCardKt.Stat_Lb_0hxI(speedTitle, speedText, textColor, speedWeight, speedDir, download, speedHint,
                        speedRunning, speedIdle, onSpeed, (Producer) sortBySpeed, composer, 0, 0, 0);
                // These close the stats row and its replace group; the final endGroup closes the
                // outer column.
                composer.endGroup(true);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(82859947);
                composer.endGroup(false);
            }
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Sort selector that reads the latency lookup for one node; Sorting.byLatency calls it.
     */
    private static final int nodeLatency(Function1 latencyOf, PolicyNode node) {
        return ((Number) latencyOf.invoke(node.getId())).intValue();
    }

    /**
     * Sort selector that reads the speed lookup for one node; Sorting.bySpeed calls it.
     */
    private static final long nodeSpeed(Function1 speedOf, PolicyNode node) {
        return ((Number) speedOf.invoke(node.getId())).longValue();
    }

    /**
     * Flips showAll; only the remembered toggle lambda calls it.
     */
    private static final Unit toggleExpanded(MutableState showAll) {
        setShowingAll(showAll, !isShowingAll(showAll));
        return Unit.INSTANCE;
    }

    /**
     * With the sort set to latency, dirIfBy(sort, "latency") returns the sort's dir and
     * dirIfBy(sort, "speed") returns an empty string.
     */
    private static final String dirIfBy(MemberSort sort, String key) {
        if (ObjectsUtil.areEqual(sort.getBy(), key)) {
            return sort.getDir();
        }
        return "";
    }

    /**
     * The latency tile's sort action reports the key latency to onSort.
     */
    private static final Unit invokeLatencyKey(Function1 onSort) {
        onSort.invoke("latency");
        return Unit.INSTANCE;
    }

    /**
     * The speed tile's sort action reports the key speed to onSort.
     */
    private static final Unit invokeSpeedKey(Function1 onSort) {
        onSort.invoke("speed");
        return Unit.INSTANCE;
    }

    /**
     * Compact chip for the current node in the summary. It is a pill at most 200 units wide,
     * filled and bordered in accent colours when current, and holds the flag, the name, a speed
     * when positive and a latency when nonzero. In select mode a tap reports the node's id through
     * onSelectNode; in any other mode the chip has no click handler.
     */
    private static final void renderMemberItem(NbColors colors, PolicyView view, Function1 onSelectNode,
            Function1 speedOf, Function1 latencyOf, PolicyNode node, boolean current, Composable composable,
            int changed) {
        // splitFlag returns a pair of the leading flag and the remaining label taken from the
        // node's name.
        Pair split = FlagsKt.splitFlag(node.getName());
        String flag = (String) split.first;
        String label = (String) split.second;
        ModifierCompanion base = ModifierCompanion.INSTANCE;
        Modifier2 bounded = SizeModifiers.widthIn(base, 0.0F, 200.0F, 1);
        CornerSize pill = new CornerSize(50.0F);
        Modifier2 filled = BorderModifier.background(Modifier.clip(bounded, new RoundedCorners(pill, pill, pill, pill)),
                current ? colors.getAccentSoft_0d7_KjU() : colors.getCard_0d7_KjU(), ShapeDefaults.rectangle);
        long borderColor = current ? colors.getAccent_0d7_KjU() : colors.getLine_0d7_KjU();
        CornerSize borderPill = new CornerSize(50.0F);
        Modifier2 bordered = BorderModifier.border(filled, 1.0F, borderColor,
                new RoundedCorners(borderPill, borderPill, borderPill, borderPill));
        Coordinator composer = (Coordinator) composable;
        Modifier2 clickModifier;
        if (ObjectsUtil.areEqual(view.getMode(), "select")) {
            composer.startReplaceGroup(1771203450);
            // The remembered click lambda is rebuilt when onSelectNode changes or when the node is
            // reported changed, either through the caller's slot bits or through an identity
            // check.
            boolean invalid = composer.changed(onSelectNode)
                    | ((changed & 0xe ^ 6) > 4 && composer.changedInstance(node) || (changed & 6) == 4);
            Object click = composer.rememberedValue();
            if (invalid || click == EmptyMarker.EMPTY) {
                click = (Producer) () -> invokeSelect(onSelectNode, node);
                composer.updateRememberedValue(click);
            }
            clickModifier = PaddingHelper.clickable(base, false, null, (Producer) click, 15);
            composer.endGroup(false);
        } else {
            composer.startReplaceGroup(1771204456);
            composer.endGroup(false);
            clickModifier = base;
        }
        // The 10 by 5 padding is applied after the border and the click area, so it sits inside
        // both.
        Modifier2 rowModifier = PaddingHelper.paddingXY(bordered.then(clickModifier), 10.0F, 5.0F);
        HorizontalAlignment centerVertically = AlignmentHolder.centerVertically;
        MeasurePolicy rowPolicy = LayoutPolicy.rowPolicy(Arrangement.start, centerVertically, composable, 48);
        int keyHash = Long.hashCode(composer.compoundKeyHash);
        ComposerState localMap = composer.currentLocalMap();
        Modifier2 materialized = ModifierMaterializer.materialize(composable, rowModifier);
        NodeFactory factory = NodeKeys.nodeFactory;
        composer.startReusableNode();
        if (composer.inserting) {
            composer.createNode(factory);
        } else {
            composer.useNode();
        }
        ComposerSetters.set(composable, NodeKeys.setMeasurePolicy, rowPolicy);
        ComposerSetters.set(composable, NodeKeys.setLocalMap, localMap);
        Integer hash = keyHash;
        ComposerSetters.set(composable, NodeKeys.setKeyHash, hash);
        ComposerSetters.update(composable, NodeKeys.checkNode);
        ComposerSetters.set(composable, NodeKeys.setModifier, materialized);
        // When the name carries no flag, flagOf derives one from the region; if that is empty too,
        // the flag and its spacer are left out.
        if (flag.length() == 0) {
            flag = FlagsKt.flagOf(node.getRegion());
        }
        if (flag.length() > 0) {
            composer.startReplaceGroup(-430594864);
            FlagsKt.FlagText_LozcZ8o(flag, null, 0L, TextUnits.sp(12), null, null, 0, 0, null, null, composable, 3072,
                    1014);
            Spacer.spacer(composable, SizeModifiers.width(base, 4.0F));
            composer.endGroup(false);
        } else {
            composer.startReplaceGroup(-430481466);
            composer.endGroup(false);
        }
        long labelSize = TextUnits.sp(12);
        long labelColor = current ? colors.getText_0d7_KjU() : colors.getMuted_0d7_KjU();
        FontWeight labelWeight = current ? FontWeight.strong : FontWeight.normal;
        // The label takes the remaining width without being forced to fill it, and switches to the
        // text colour and strong weight for the current node.
        BasicText.text(label, new WidthModifier(1.0F, false), labelColor, labelSize, labelWeight, null, 0L, null, null,
                0L, 2, false, 1, 0, null, composable, 24576, 24960, 241576);
        // Speed text is added only for positive speeds, set in a 10.5 size.
        long speed = ((Number) speedOf.invoke(node.getId())).longValue();
        if (speed > 0L) {
            composer.startReplaceGroup(-430084542);
            Spacer.spacer(composable, SizeModifiers.width(base, 6.0F));
            String speedText = FormatKt.fmtSpeed(speed);
            long speedSize = TextUnits.spOf(10.5);
            BasicText.text(speedText, null, colors.getMuted_0d7_KjU(), speedSize, null, ColorFilter.mono, 0L, null,
                    null, 0L, 0, false, 1, 0, null, composable, 24576, 24576, 245610);
            composer.endGroup(false);
        } else {
            composer.startReplaceGroup(-429896186);
            composer.endGroup(false);
        }
        // Unlike the speed check, any nonzero latency is shown, so a negative value also reaches
        // LatencyText.
        int latency = ((Number) latencyOf.invoke(node.getId())).intValue();
        if (latency != 0) {
            composer.startReplaceGroup(-429828482);
            Spacer.spacer(composable, SizeModifiers.width(base, 6.0F));
            HomeScreenKt.LatencyText(latency, null, null, composable, 0, 6);
            composer.endGroup(false);
        } else {
            composer.startReplaceGroup(-429728538);
            composer.endGroup(false);
        }
        composer.endGroup(true);
    }

    /**
     * Reports the chip's node id as the new selection.
     */
    private static final Unit invokeSelect(Function1 onSelectNode, PolicyNode node) {
        onSelectNode.invoke(node.getId());
        return Unit.INSTANCE;
    }

    /**
     * One row of the open list. It spans the full width with 10-unit rounded corners, is tinted
     * only for the current node, and holds the flag, a column with the name and a detail line, an
     * optional speed and an end-aligned latency cell. Like the chip, it takes clicks only in
     * select mode. Profile, latency and speed are each looked up once per row by node id.
     */
    private static final void renderMemberRow(Function1 profileOf, Function1 latencyOf, Function1 speedOf,
            NbColors colors, PolicyView view, Function1 onSelectNode, PolicyNode node, boolean current,
            Composable composable, int changed) {
        Pair split = FlagsKt.splitFlag(node.getName());
        String flag = (String) split.first;
        String label = (String) split.second;
        // profileOf may return null, as the default does; both later uses check for it.
        Profile profile = (Profile) profileOf.invoke(node.getId());
        int latency = ((Number) latencyOf.invoke(node.getId())).intValue();
        long speed = ((Number) speedOf.invoke(node.getId())).longValue();
        ModifierCompanion base = ModifierCompanion.INSTANCE;
        Modifier2 background = BorderModifier.background(Modifier.clip(SizeModifiers.fillWidth(base, 1.0F),
                PaddingHelper2.rounded(10.0F)), current ? colors.getAccentSoft_0d7_KjU() : Color2.transparent,
                ShapeDefaults.rectangle);
        Coordinator composer = (Coordinator) composable;
        Modifier2 clickModifier;
        if (ObjectsUtil.areEqual(view.getMode(), "select")) {
            composer.startReplaceGroup(1646768036);
            boolean invalid = composer.changed(onSelectNode)
                    | ((changed & 0xe ^ 6) > 4 && composer.changedInstance(node) || (changed & 6) == 4);
            Object click = composer.rememberedValue();
            if (invalid || click == EmptyMarker.EMPTY) {
                click = (Producer) () -> invokeRowSelect(onSelectNode, node);
                composer.updateRememberedValue(click);
            }
            clickModifier = PaddingHelper.clickable(base, false, null, (Producer) click, 15);
            composer.endGroup(false);
        } else {
            composer.startReplaceGroup(1646769042);
            composer.endGroup(false);
            clickModifier = base;
        }
        Modifier2 rowModifier = PaddingHelper.paddingXY(background.then(clickModifier), 8.0F, 6.0F);
        HorizontalAlignment centerVertically = AlignmentHolder.centerVertically;
        MeasurePolicy rowPolicy = LayoutPolicy.rowPolicy(Arrangement.start, centerVertically, composable, 48);
        int keyHash = Long.hashCode(composer.compoundKeyHash);
        ComposerState localMap = composer.currentLocalMap();
        Modifier2 materialized = ModifierMaterializer.materialize(composable, rowModifier);
        NodeFactory factory = NodeKeys.nodeFactory;
        composer.startReusableNode();
        if (composer.inserting) {
            composer.createNode(factory);
        } else {
            composer.useNode();
        }
        NodeKey setPolicy = NodeKeys.setMeasurePolicy;
        ComposerSetters.set(composable, setPolicy, rowPolicy);
        NodeKey setLocals = NodeKeys.setLocalMap;
        ComposerSetters.set(composable, setLocals, localMap);
        Integer hash = keyHash;
        NodeKey setHash = NodeKeys.setKeyHash;
        ComposerSetters.set(composable, setHash, hash);
        NodeSetter check = NodeKeys.checkNode;
        ComposerSetters.update(composable, check);
        NodeKey setModifier = NodeKeys.setModifier;
        ComposerSetters.set(composable, setModifier, materialized);
        if (flag.length() == 0) {
            flag = FlagsKt.flagOf(node.getRegion());
        }
        if (flag.length() > 0) {
            composer.startReplaceGroup(1816090910);
            FlagsKt.FlagText_LozcZ8o(flag, null, 0L, TextUnits.sp(13), null, null, 0, 0, null, null, composable, 3072,
                    1014);
            Spacer.spacer(composable, SizeModifiers.width(base, 8.0F));
            composer.endGroup(false);
        } else {
            composer.startReplaceGroup(1816204308);
            composer.endGroup(false);
        }
        // The name column takes weight 1, leaving only the space it needs to the speed text and
        // the latency cell.
        WidthModifier weight = new WidthModifier(1.0F, true);
        MeasurePolicy2 columnPolicy = BoxMeasure.columnPolicy(Arrangement.top, AlignmentHolder.start, composable, 0);
        int columnHash = Long.hashCode(composer.compoundKeyHash);
        ComposerState columnLocals = composer.currentLocalMap();
        Modifier2 columnModifier = ModifierMaterializer.materialize(composable, weight);
        composer.startReusableNode();
        if (composer.inserting) {
            composer.createNode(factory);
        } else {
            composer.useNode();
        }
        ComposerSetters.set(composable, setPolicy, columnPolicy);
        ComposerSetters.set(composable, setLocals, columnLocals);
        ComposerSetters.set(composable, setHash, columnHash);
        ComposerSetters.update(composable, check);
        ComposerSetters.set(composable, setModifier, columnModifier);
        long nameSize = TextUnits.sp(13);
        // The name is set in size 13, strong when current and medium otherwise.
        BasicText.text(label, null, colors.getText_0d7_KjU(), nameSize, current ? FontWeight.strong : FontWeight.medium,
                null, 0L, null, null, 0L, 2, false, 1, 0, null, composable, 24576, 24960, 241578);
        String transport;
        if (profile != null) {
            // The transport label is built from the profile's type and outbound; without a profile
            // it becomes an empty string.
            transport = NodeTextKt.transportLabel(profile.getType(), profile.getOutbound());
        } else {
            transport = null;
        }
        String noError = "";
        String transportText = transport == null ? "" : transport;
        // The detail line joins the protocol name and the transport with a separator and drops
        // empty parts. With only a protocol name it is that name alone; with neither it is an
        // empty string.
        Iterable parts = ListUtils.listOf(new String[]{ModelsKt.protocolName(node.getType()), transportText});
        ArrayList<Object> nonEmpty = new ArrayList<>();
        for (Object part : parts) {
            if (((String) part).length() > 0) {
                nonEmpty.add(part);
            }
        }
        String detail = Collections2.joinToString(nonEmpty, " \u00b7 ", null, null, null, 62);
        long detailSize = TextUnits.spOf(10.5);
        BasicText.text(detail, null, colors.getMuted_0d7_KjU(), detailSize, null, null, 0L, null, null, 0L, 2, false, 1,
                0, null, composable, 24576, 24960, 241642);
        composer.endGroup(true);
        // Speed shows only when positive, 8 units from the name column.
        if (speed > 0L) {
            composer.startReplaceGroup(1816994932);
            String speedText = FormatKt.fmtSpeed(speed);
            long speedSize = TextUnits.sp(11);
            long muted = colors.getMuted_0d7_KjU();
            // Speed of a node that failed its latency test is dimmed.
            long speedColor = latency < 0 ? Color2.withAlpha(0.45F, muted) : muted;
            BasicText.text(speedText, PaddingHelper.padding(base, 8.0F, 0.0F, 0.0F, 0.0F, 14), speedColor, speedSize,
                    null, ColorFilter.mono, 0L, null, null, 0L, 0, false, 1, 0, null, composable, 24624, 24576, 245608);
            composer.endGroup(false);
        } else {
            composer.startReplaceGroup(1817289556);
            composer.endGroup(false);
        }
        // The latency cell is at least 58 wide and aligns its content to the end, so latency
        // values line up across rows whatever the speed text takes.
        Modifier2 latencyPadding = PaddingHelper.padding(SizeModifiers.widthIn(base, 58.0F, 0.0F, 2), 8.0F, 0.0F, 0.0F,
                0.0F, 14);
        PainterRes latencyPolicy = Icons.boxPolicy(AlignmentHolder.centerEnd, false);
        int latencyHash = Long.hashCode(composer.compoundKeyHash);
        ComposerState latencyLocals = composer.currentLocalMap();
        Modifier2 latencyModifier = ModifierMaterializer.materialize(composable, latencyPadding);
        NodeFactory latencyFactory = NodeKeys.nodeFactory;
        composer.startReusableNode();
        if (composer.inserting) {
            composer.createNode(latencyFactory);
        } else {
            composer.useNode();
        }
        ComposerSetters.set(composable, NodeKeys.setMeasurePolicy, latencyPolicy);
        ComposerSetters.set(composable, NodeKeys.setLocalMap, latencyLocals);
        Integer latencyKey = latencyHash;
        ComposerSetters.set(composable, NodeKeys.setKeyHash, latencyKey);
        ComposerSetters.update(composable, NodeKeys.checkNode);
        ComposerSetters.set(composable, NodeKeys.setModifier, latencyModifier);
        String latencyError;
        // The profile's latency error goes to LatencyText next to the value; with no profile or no
        // error an empty string is passed.
        if (profile != null) {
            latencyError = profile.getLatencyError();
        } else {
            latencyError = null;
        }
        HomeScreenKt.LatencyText(latency, null, latencyError != null ? latencyError : noError, composable, 0, 2);
        // The first call closes the latency box and the second closes the row.
        composer.endGroup(true);
        composer.endGroup(true);
    }

    private static final Unit invokeRowSelect(Function1 onSelectNode, PolicyNode node) {
        onSelectNode.invoke(node.getId());
        return Unit.INSTANCE;
    }

    /**
     * Replay target for the restart scope. It calls PolicyUseCard with the captured values, sets
     * bit 0 in the first change word, passes both words through Bits.updateFlags and keeps the
     * original defaults word.
     */
    private static final Unit rerenderPolicyUseCard(PolicyView view, boolean inUse, long activeId, Producer onClick,
            Function1 onSelectNode, boolean selecting, boolean selected, Producer onLongClick, Function1 latencyOf,
            Function1 speedOf, MemberSort sort, Function1 onSort, MemberTests tests, boolean expanded,
            Producer onToggleExpand, Function1 profileOf, int changed, int changed1, int defaults,
            Composable composable, int flags) {
        PolicyUseCard(view, inUse, activeId, onClick, onSelectNode, selecting, selected, onLongClick, latencyOf,
                speedOf, sort, onSort, tests, expanded, onToggleExpand, profileOf, composable,
                Bits.updateFlags(changed | 1), Bits.updateFlags(changed1), defaults);
        return Unit.INSTANCE;
    }
}
