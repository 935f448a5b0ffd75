/*
 * Draws a horizontally swiping pager of group cards, one card per group page, with a window of
 * page dots below it when there is more than one group. GroupCard buckets the profiles by group id
 * once per composition, then lets the pager lambda map each page index onto a group with floorMod
 * and hand that group's bucket to CardPage. CardPage builds the header, a usage or status note and
 * a row of Stat_Lb_0hxI cells, and routes taps back through the caller's callbacks. Each
 * composable records which arguments differ in a bit word and installs a restart lambda that calls
 * it again with the same arguments. groupStartPage picks the first page so the pager starts deep
 * inside the loop range with the chosen group showing.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.data.Group;
import dev.ralmevo.nextbox.data.PolicyNode;
import dev.ralmevo.nextbox.data.PolicyView;
import dev.ralmevo.nextbox.data.Profile;
import dev.ralmevo.nextbox.data.SubUsage;
import dev.ralmevo.nextbox.ui.ComponentsKt;
import dev.ralmevo.nextbox.ui.FormatKt;
import dev.ralmevo.nextbox.ui.I18nKt;
import dev.ralmevo.nextbox.ui.Motion;
import dev.ralmevo.nextbox.ui.NbIcons;
import dev.ralmevo.nextbox.ui.Sorting;
import dev.ralmevo.nextbox.ui.SortingKt;
import dev.ralmevo.nextbox.ui.theme.Nb;
import dev.ralmevo.nextbox.ui.theme.NbColors;
import dev.ralmevo.nextbox.ui.theme.NbType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.a10;
import unnamed.a31;
import unnamed.a40;
import unnamed.a52;
import unnamed.an0;
import unnamed.b50;
import unnamed.b60;
import unnamed.bq2;
import unnamed.c41;
import unnamed.c50;
import unnamed.ca0;
import unnamed.cs0;
import unnamed.cw0;
import unnamed.de;
import unnamed.em1;
import unnamed.es0;
import unnamed.f12;
import unnamed.f31;
import unnamed.f70;
import unnamed.fd;
import unnamed.fg2;
import unnamed.fh;
import unnamed.fl1;
import unnamed.fm1;
import unnamed.g31;
import unnamed.g51;
import unnamed.gg2;
import unnamed.gl1;
import unnamed.gm1;
import unnamed.hk0;
import unnamed.hl;
import unnamed.hr0;
import unnamed.hz0;
import unnamed.i11;
import unnamed.i50;
import unnamed.ik0;
import unnamed.il;
import unnamed.io1;
import unnamed.iq2;
import unnamed.j02;
import unnamed.j50;
import unnamed.j61;
import unnamed.j7;
import unnamed.jg;
import unnamed.jl;
import unnamed.k61;
import unnamed.kg;
import unnamed.l51;
import unnamed.lg;
import unnamed.lo1;
import unnamed.m33;
import unnamed.m83;
import unnamed.mg;
import unnamed.my2;
import unnamed.n2;
import unnamed.nb2;
import unnamed.o10;
import unnamed.o32;
import unnamed.o80;
import unnamed.od;
import unnamed.og;
import unnamed.p6;
import unnamed.p61;
import unnamed.pm;
import unnamed.q10;
import unnamed.qd;
import unnamed.qz2;
import unnamed.r10;
import unnamed.r21;
import unnamed.rf0;
import unnamed.rr1;
import unnamed.s23;
import unnamed.sr2;
import unnamed.ss0;
import unnamed.st2;
import unnamed.t60;
import unnamed.t92;
import unnamed.tc1;
import unnamed.ts0;
import unnamed.u00;
import unnamed.uc;
import unnamed.um;
import unnamed.us0;
import unnamed.v00;
import unnamed.v21;
import unnamed.w02;
import unnamed.w21;
import unnamed.w63;
import unnamed.we2;
import unnamed.wl1;
import unnamed.wt0;
import unnamed.wz0;
import unnamed.y51;
import unnamed.yf2;
import unnamed.z00;
import unnamed.z21;
import unnamed.z42;
import unnamed.zi0;
import unnamed.zl1;

/**
 * The group card: a horizontal pager with one card per group.
 *
 * <ul>
 *   <li>{@link #GroupCard} – the pager wrapper (pages loop around the group list)</li>
 *   <li>{@code CardPage} – one group's card content</li>
 *   <li>{@link #Stat_Lb_0hxI} – a single stat cell, optionally with a tappable action icon</li>
 *   <li>{@code PageDots} – the page indicator dots</li>
 *   <li>{@code CentreNote}, {@link #latencyColor} – small helpers</li>
 * </ul>
 */
public final class GroupCardKt {

    /**
     * Loop count for the group pager; {@link #groupStartPage} starts in the middle of it.
     */
    public static final int GROUP_LOOPS = 2000;

    /**
     * The swipe pager wrapping all group cards.
     *
     * <p>Page {@code n} shows group {@code n % max(groups.size(), 1)}; page dots are shown when there is
     * more than one group.
     */
    public static final void GroupCard(f12 $receiver, List<GroupPage> groups, List<Profile> profiles,
            List<PolicyView> selectorState, long active, Set<Long> selected, cs0 onSwitchGroup, es0 onToggleSelect,
            es0 onOpenSelector, es0 onRefreshSubscription, lo1 modifier, ss0 onSortBy, j50 $composer, int changed,
            int changed1, int i) {
        // $dirty collects one three-bit slot per parameter: slot 0 is bits 1-2 (mask 6), slot 1 is
        // bits 4-5 (mask 0x30), and so on. A slot the caller left at zero is filled here with 4
        // when the composer reports a difference for that argument and 2 when it reports none.
        int $dirty = changed;
        $receiver.getClass();
        groups.getClass();
        profiles.getClass();
        selectorState.getClass();
        selected.getClass();
        onSwitchGroup.getClass();
        onToggleSelect.getClass();
        onOpenSelector.getClass();
        onRefreshSubscription.getClass();
        wt0 $composer2 = (wt0) $composer;
        $composer2.c0(-371369214);
        if ((changed & 6) == 0) {
            $dirty = ($composer2.f($receiver) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            // The extra bit above each slot (0x40 for groups) selects h instead of f for the
            // comparison. Either way the slot ends up at 32 for "differs" and 16 for "same".
            $dirty |= ((changed & 0x40) == 0 ? $composer2.f(groups) : $composer2.h(groups)) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            $dirty |= ((changed & 0x200) == 0 ? $composer2.f(profiles) : $composer2.h(profiles)) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            $dirty |= ((changed & 0x1000) == 0 ? $composer2.f(selectorState) : $composer2.h(selectorState)) ? 2048
                    : 1024;
        }
        if ((changed & 0x6000) == 0) {
            $dirty |= $composer2.e(active) ? 16384 : 8192;
        }
        if ((changed & 0x30000) == 0) {
            $dirty |= ((changed & 0x40000) == 0 ? $composer2.f(selected) : $composer2.h(selected)) ? 131072 : 65536;
        }
        if ((changed & 0x180000) == 0) {
            $dirty |= $composer2.h(onSwitchGroup) ? 1048576 : 524288;
        }
        if ((changed & 0xc00000) == 0) {
            $dirty |= $composer2.h(onToggleSelect) ? 8388608 : 4194304;
        }
        if ((changed & 0x6000000) == 0) {
            $dirty |= $composer2.h(onOpenSelector) ? 67108864 : 33554432;
        }
        if ((changed & 0x30000000) == 0) {
            $dirty |= $composer2.h(onRefreshSubscription) ? 536870912 : 268435456;
        }
        // Bits in i flag defaulted parameters: 0x400 is modifier and 0x800 is onSortBy. A
        // defaulted parameter has its slot in $dirty1 forced to the "same" pattern (6 or 0x30), so
        // it never counts as a difference.
        int modifierDefault = i & 0x400;
        int $dirty1;
        if (modifierDefault != 0) {
            $dirty1 = changed1 | 6;
        } else if ((changed1 & 6) == 0) {
            $dirty1 = changed1 | ($composer2.f(modifier) ? 4 : 2);
        } else {
            $dirty1 = changed1;
        }
        int onSortByDefault = i & 0x800;
        if (onSortByDefault != 0) {
            $dirty1 |= 0x30;
        } else if ((changed1 & 0x30) == 0) {
            $dirty1 |= $composer2.h(onSortBy) ? 32 : 16;
        }
        lo1 modifier2;
        ss0 onSortBy2;
        // Masking with 0x12492493 keeps the low bit of every slot plus bit 0. The result equals
        // 0x12492492 only when every slot holds the "same" value 2 and bit 0 is clear, so the
        // second argument is true whenever an argument differs.
        if ($composer2.S($dirty & 1, ($dirty & 0x12492493) != 306783378 || ($dirty1 & 0x13) != 18)) {
            lo1 modifierCompanion = io1.a;
            if (modifierDefault != 0) {
                modifier2 = modifierCompanion;
            } else {
                modifier2 = modifier;
            }
            mg empty = i50.a;
            // A defaulted onSortBy is built once and cached through P/k0, using i50.a as the
            // "nothing stored yet" sentinel. Callers that omit it get the no-op lambda below, so
            // the latency and speed cells stay tappable but do nothing.
            if (onSortByDefault != 0) {
                Object local = $composer2.P();
                if (local == empty) {
                    local = (ss0) (sortGroup, sortKey) -> GroupCard$lambda$0$0((Group) sortGroup, (String) sortKey);
                    $composer2.k0(local);
                }
                onSortBy2 = (ss0) local;
            } else {
                onSortBy2 = onSortBy;
            }
            // The page count is raised to at least 1 because it later becomes the floorMod
            // divisor. With an empty group list the divisor is 1 rather than 0, and the lookup of
            // the single page then finds no GroupPage.
            int pageCount = groups.size();
            if (pageCount < 1) {
                pageCount = 1;
            }
            // Profiles are grouped by getGroupId in first-seen order, and each group keeps its
            // original profile order. Profiles with a null group id share a bucket under the null
            // key, which LinkedHashMap permits.
            LinkedHashMap<Long, List<Profile>> profilesByGroupId = new LinkedHashMap<>();
            for (Profile element : profiles) {
                Long groupId = element.getGroupId();
                List<Profile> bucket = profilesByGroupId.get(groupId);
                if (bucket == null) {
                    bucket = new ArrayList<>();
                    profilesByGroupId.put(groupId, bucket);
                }
                bucket.add(element);
            }
            q10 columnMeasurePolicy = o10.a(fh.c, n2.h0, $composer2, 0);
            int compositeKeyHash = Long.hashCode($composer2.T);
            o32 currentLocals = $composer2.l();
            lo1 modifierV = j7.Y($composer2, modifier2);
            c50.j.getClass();
            b60 constructor = b50.b;
            $composer2.e0();
            if ($composer2.S) {
                $composer2.k(constructor);
            } else {
                $composer2.n0();
            }
            l51.y($composer2, b50.f, columnMeasurePolicy);
            l51.y($composer2, b50.e, currentLocals);
            Integer keyHash = compositeKeyHash;
            l51.y($composer2, b50.g, keyHash);
            l51.w($composer2, b50.h);
            l51.y($composer2, b50.d, modifierV);
            // bleed widens the pager by 16 on each side while it still reports the column's width,
            // so the pager can draw into the column's horizontal margins.
            lo1 zone = bleed(modifierCompanion, 16.0F);
            j02 contentPadding = rr1.j(16.0F, 2);
            boolean isMulti = groups.size() > 1;
            an0 settle = Motion.INSTANCE.settle();
            int receiverBits = $dirty & 0xe;
            sr2 flingBehavior = y51.x($receiver, settle, $composer2, receiverBits | 0x30000, 22);
            // Pages are keyed by their raw index, so each of the looped pages keeps its own key
            // even though many of them show the same group.
            Object local2 = $composer2.P();
            if (local2 == empty) {
                local2 = (es0) pageIndex -> GroupCard$lambda$2$0$0((Integer) pageIndex);
                $composer2.k0(local2);
            }
            es0 pageKey = (es0) local2;
            int size = pageCount;
            ss0 onSortBy3 = onSortBy2;
            // The page lambda captures size, the clamped count, rather than groups.size(). Every
            // page index therefore reduces to a valid position, or to 0 when the list is empty.
            a40 pageContent = gl1.z(587363179,
                    (us0) (pagerCtx, pageIndex, pagerComposable, pageChanged) -> GroupCard$lambda$2$1(groups, size,
                    $receiver, profilesByGroupId, selectorState, active, selected, onSwitchGroup, onToggleSelect,
                    onOpenSelector, onRefreshSubscription, onSortBy3, (w02) pagerCtx, (Integer) pageIndex,
                    (j50) pagerComposable, (Integer) pageChanged), $composer2);
            p61.a(10.0F, 1, receiverBits | 0x36180, 14920, null, null, pageContent, $composer2, pageKey, zone, null, null,
                    null, contentPadding, $receiver, flingBehavior, isMulti);
            // Dots appear only for two or more groups. The current dot is floorMod of the pager's
            // page value by size, so it always falls in 0..size-1 even though the raw page runs
            // into the thousands.
            if (groups.size() > 1) {
                $composer2.b0(1523062305);
                PageDots(size, Math.floorMod($receiver.d.b.g(), size),
                        rr1.R(iq2.b(modifierCompanion, 1.0F), 0.0F, 7.0F, 0.0F, 0.0F, 13), $composer2, 384);
                $composer2.p(false);
            } else {
                $composer2.b0(1523174742);
                $composer2.p(false);
            }
            $composer2.p(true);
        } else {
            $composer2.V();
            modifier2 = modifier;
            onSortBy2 = onSortBy;
        }
        // The restart lambda calls GroupCard again with the originally captured changed words, but
        // with the modifier and onSortBy resolved above. That way a later recomposition sees the
        // same values.
        nb2 endRestartGroup = $composer2.t();
        if (endRestartGroup != null) {
            lo1 modifier3 = modifier2;
            ss0 onSortBy4 = onSortBy2;
            endRestartGroup.d = (restartComposer, force) -> GroupCard$lambda$3($receiver, groups, profiles,
                    selectorState, active, selected, onSwitchGroup, onToggleSelect, onOpenSelector,
                    onRefreshSubscription, modifier3, onSortBy4, changed, changed1, i, (j50) restartComposer,
                    (Integer) force);
        }
    }

    /**
     * The default sort callback. It only checks both arguments for null and returns.
     */
    private static final m83 GroupCard$lambda$0$0(Group g, String k) {
        g.getClass();
        k.getClass();
        return m83.a;
    }

    /**
     * Returns the page index boxed as the pager key.
     */
    private static final Object GroupCard$lambda$2$0$0(int it) {
        return it;
    }

    private static final m83 GroupCard$lambda$2$1(List<GroupPage> groups, int size, f12 pagerState,
            Map profilesByGroupId, List<PolicyView> selectorState, long active, Set<Long> selected,
            cs0 onSwitchGroup, es0 onToggleSelect, es0 onOpenSelector, es0 onRefreshSubscription, ss0 onSortBy,
            w02 pagerCtx, int pageIndex, j50 pagerComposable, int pageChanged) {
        pagerCtx.getClass();
        // Only the page index gets a slot (0x30) here. 0x91 checks that slot's low bit, the force
        // bit and bit 7, and shouldRun is false only when the index is unchanged and nothing
        // forces the page to run.
        if ((pageChanged & 0x30) == 0) {
            pageChanged |= ((wt0) pagerComposable).d(pageIndex) ? 32 : 16;
        }
        boolean shouldRun = (pageChanged & 0x91) != 144;
        int forceFlag = pageChanged & 1;
        wt0 composer = (wt0) pagerComposable;
        boolean run = composer.S(forceFlag, shouldRun);
        m83 unit = m83.a;
        if (run) {
            // floorMod keeps negative indices in range. For example, with size 3, page 3002 maps
            // to group 2 and page -1 also maps to group 2. u00.r0 yields null for a position
            // outside the list, which happens when groups is empty and size is 1.
            GroupPage gp = (GroupPage) u00.r0(Math.floorMod(pageIndex, size), groups);
            if (gp == null) {
                return unit;
            }
            // The layer lambda is rebuilt when the page index slot reports 32 (changed) or
            // pagerState differs. Otherwise the cached one is reused, because it captures both
            // values.
            boolean changed2 = (pageChanged & 0x70) == 32 | composer.f(pagerState);
            Object local = composer.P();
            if (changed2 || local == i50.a) {
                local = (es0) layer -> GroupCard$lambda$2$1$0$0(pagerState, pageIndex, (cw0) layer);
                composer.k0(local);
            }
            es0 pageLayer = (es0) local;
            lo1 pageModifier = fh.a0(io1.a, pageLayer);
            em1 measurePolicy = pm.c(n2.V, false);
            int compositeKeyHash = Long.hashCode(composer.T);
            o32 currentLocals = composer.l();
            lo1 modifierV = j7.Y(composer, pageModifier);
            c50.j.getClass();
            b60 factory = b50.b;
            composer.e0();
            if (composer.S) {
                composer.k(factory);
            } else {
                composer.n0();
            }
            l51.y(composer, b50.f, measurePolicy);
            l51.y(composer, b50.e, currentLocals);
            Integer keyHash = compositeKeyHash;
            l51.y(composer, b50.g, keyHash);
            l51.w(composer, b50.h);
            l51.y(composer, b50.d, modifierV);
            Group group = gp.getGroup();
            // A null group looks up the null-key bucket. CardPage's null-group branch draws from
            // selectorState, not from this list. When no profiles match, the hk0.i fallback is
            // passed so CardPage always gets a non-null list.
            List groupProfiles = (List) profilesByGroupId.get(group != null ? Long.valueOf(group.getId()) : null);
            CardPage(gp, groupProfiles == null ? hk0.i : groupProfiles, selectorState, active, selected, onSwitchGroup,
                    onToggleSelect, onOpenSelector, onRefreshSubscription, onSortBy, composer, Group.$stable);
            composer.p(true);
            return unit;
        }
        composer.V();
        return unit;
    }

    /** Shrinks and fades pages as they move away from the centre of the pager. */
    private static final m83 GroupCard$lambda$2$1$0$0(f12 pagerState, int page, cw0 layer) {
        layer.getClass();
        // offset is the distance between the pager's settled page value and this page. Adding the
        // second pager value and taking the absolute value gives dist, bounded to 0..1. For
        // example, page value 1002 with 0.25 as the second value makes page 1003 sit at dist 0.75;
        // that dist sets the scale between 1 and 0.95 and the alpha between 1 and 0.6.
        float offset = pagerState.d.b.g() - page;
        float dist = y51.m(Math.abs(pagerState.d.c.g() + offset), 0.0F, 1.0F);
        float scale = f31.M(1.0F, 0.95F, dist);
        we2 layerScope = (we2) layer;
        layerScope.j(scale);
        layerScope.k(scale);
        layerScope.c(f31.M(1.0F, 0.6F, dist));
        return m83.a;
    }

    private static final m83 GroupCard$lambda$3(f12 $receiver, List<GroupPage> groups, List<Profile> profiles,
            List<PolicyView> selectorState, long active, Set<Long> selected, cs0 onSwitchGroup, es0 onToggleSelect,
            es0 onOpenSelector, es0 onRefreshSubscription, lo1 modifier, ss0 onSortBy, int changed, int changed1,
            int i, j50 $composer, int force) {
        // Recomposition entry point. It forces bit 0 of changed so the restarted call is not
        // skipped, and keeps changed1 and the defaults mask i as they were.
        GroupCard($receiver, groups, profiles, selectorState, active, selected, onSwitchGroup, onToggleSelect,
                onOpenSelector, onRefreshSubscription, modifier, onSortBy, $composer, r21.D(changed | 1),
                r21.D(changed1), i);
        return m83.a;
    }

    private static final void CardPage(GroupPage page, List<Profile> pagesOfCard, List<PolicyView> selectorState,
            long active, Set<Long> selected, cs0 onSwitchGroup, es0 onToggleSelect, es0 onOpenSelector,
            es0 onRefreshSubscription, ss0 onSortBy, j50 $composer, int changed) {
        // CardPage uses the same slot layout as GroupCard, but with no second dirty word. Its ten
        // parameters fill slots 0 through 9 of $dirty.
        int $dirty = changed;
        wt0 $composer2 = (wt0) $composer;
        $composer2.c0(-1991291893);
        if ((changed & 6) == 0) {
            $dirty = (((changed & 8) == 0 ? $composer2.f(page) : $composer2.h(page)) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            $dirty |= ((changed & 0x40) == 0 ? $composer2.f(pagesOfCard) : $composer2.h(pagesOfCard)) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            $dirty |= ((changed & 0x200) == 0 ? $composer2.f(selectorState) : $composer2.h(selectorState)) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            $dirty |= $composer2.e(active) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            $dirty |= ((0x8000 & changed) == 0 ? $composer2.f(selected) : $composer2.h(selected)) ? 16384 : 8192;
        }
        if ((0x30000 & changed) == 0) {
            $dirty |= $composer2.h(onSwitchGroup) ? 131072 : 65536;
        }
        if ((0x180000 & changed) == 0) {
            $dirty |= $composer2.h(onToggleSelect) ? 1048576 : 524288;
        }
        if ((0xc00000 & changed) == 0) {
            $dirty |= $composer2.h(onOpenSelector) ? 8388608 : 4194304;
        }
        if ((0x6000000 & changed) == 0) {
            $dirty |= $composer2.h(onRefreshSubscription) ? 67108864 : 33554432;
        }
        if ((0x30000000 & changed) == 0) {
            $dirty |= $composer2.h(onSortBy) ? 536870912 : 268435456;
        }
        if ($composer2.S($dirty & 1, (0x12492493 & $dirty) != 306783378)) {
            NbColors c = Nb.INSTANCE.getC($composer2, 6);
            Group group = page.getGroup();
            // Membership of the group's id in selected is the flag passed into the content as
            // isUpdating. It drives the spinner, the subtitle wording, the disabled refresh button
            // and the progress strip. A null group is never flagged.
            boolean isActiveGroup = group != null && selected.contains(group.getId());
            lo1 cardModifier = fl1.k(iq2.b(io1.a, 1.0F), yf2.a(20.0F));
            // The card click lambda captures group and onRefreshSubscription, so it is rebuilt
            // when the group instance differs or when the onRefreshSubscription slot bits (masked
            // with 0xe000000) read 67108864.
            boolean clickChanged = $composer2.h(group) | (0xe000000 & $dirty) == 67108864;
            Object local = $composer2.P();
            mg empty = i50.a;
            if (clickChanged || local == empty) {
                local = (cs0) () -> CardPage$lambda$0$0(group, onRefreshSubscription);
                $composer2.k0(local);
            }
            cs0 onCardClick = (cs0) local;
            Object local2 = $composer2.P();
            if (local2 == empty) {
                // The second handler given to rr1.u is a no-op that is cached once and never
                // rebuilt.
                local2 = (cs0) () -> CardPage$lambda$1$0();
                $composer2.k0(local2);
            }
            lo1 interactiveCardModifier = rr1.u(cardModifier, false, onCardClick, false, (cs0) local2, 239);
            j02 contentPadding = new j02(0.0F, 0.0F, 0.0F, 0.0F);
            // The card gets zero content padding; CardPage$lambda$2 adds its own 12 of padding on
            // every side around the column.
            ComponentsKt.NbCard_83Szm6w(interactiveCardModifier, null, contentPadding, 0.0F, 0L, 0L,
                    gl1.z(400340132,
                    (ts0) (columnScope, innerComposable, innerChanged) -> CardPage$lambda$2(isActiveGroup, group, c,
                    onRefreshSubscription, onSwitchGroup, onOpenSelector, onToggleSelect, selectorState, pagesOfCard,
                    active, onSortBy, (r10) columnScope, (j50) innerComposable, (Integer) innerChanged), $composer2),
                    $composer2, 1573248, 58);
        } else {
            $composer2.V();
        }
        nb2 endRestartGroup = $composer2.t();
        if (endRestartGroup != null) {
            endRestartGroup.d = (restartComposer, force) -> CardPage$lambda$3(page, pagesOfCard, selectorState, active,
                    selected, onSwitchGroup, onToggleSelect, onOpenSelector, onRefreshSubscription, onSortBy, changed,
                    (j50) restartComposer, (Integer) force);
        }
    }

    /**
     * Card click handler. Null groups and default groups are ignored, and any other group is
     * passed to onRefreshSubscription.
     */
    private static final m83 CardPage$lambda$0$0(Group group, es0 onClick) {
        if (group != null && !group.getDefault()) {
            onClick.invoke(group);
        }
        return m83.a;
    }

    private static final m83 CardPage$lambda$1$0() {
        return m83.a;
    }

    private static final m83 CardPage$lambda$2(boolean isUpdating, Group group, NbColors c, es0 onRefreshSubscription,
            cs0 onSwitchGroup, es0 onOpenSelector, es0 onToggleSelect, List<PolicyView> selectorState,
            List<Profile> pagesOfCard, long active, ss0 onSortBy, r10 columnScope, j50 innerComposable,
            int innerChanged) {
        columnScope.getClass();
        if ((innerChanged & 6) == 0) {
            innerChanged |= ((wt0) innerComposable).f(columnScope) ? 4 : 2;
        }
        // Only the column scope has a slot here. The body may be skipped when that slot reads
        // "same" (2) and the force bit is clear, which is what the != 18 test over mask 0x13
        // checks.
        boolean shouldRun = (innerChanged & 0x13) != 18;
        int forceFlag = innerChanged & 1;
        wt0 composer = (wt0) innerComposable;
        if (composer.S(forceFlag, shouldRun)) {
            io1 modifierCompanion = io1.a;
            lo1 columnModifier = rr1.Q(modifierCompanion, 12.0F, 12.0F, 12.0F, 12.0F);
            // The column spaces its children 10 apart and starts at the top: the header row, then
            // the note box, then the stats row.
            og columnArrangement = new og(10.0F, true, new jg(0));
            hl start = n2.h0;
            q10 columnMeasurePolicy = o10.a(columnArrangement, start, composer, 6);
            int compositeKeyHash = Long.hashCode(composer.T);
            o32 currentLocals = composer.l();
            lo1 modifierV = j7.Y(composer, columnModifier);
            c50.j.getClass();
            b60 factory = b50.b;
            composer.e0();
            if (composer.S) {
                composer.k(factory);
            } else {
                composer.n0();
            }
            uc setMeasurePolicy = b50.f;
            l51.y(composer, setMeasurePolicy, columnMeasurePolicy);
            uc setCompositionLocals = b50.e;
            l51.y(composer, setCompositionLocals, currentLocals);
            Integer keyHash = compositeKeyHash;
            uc setCompositeKeyHash = b50.g;
            l51.y(composer, setCompositeKeyHash, keyHash);
            p6 setCompositeHash = b50.h;
            l51.w(composer, setCompositeHash);
            uc setModifier = b50.d;
            l51.y(composer, setModifier, modifierV);
            // Header row, 40 tall and vertically centred: icon badge, title column with weight, an
            // optional sort chip, and a refresh button for subscription groups.
            lo1 headerModifier = iq2.d(modifierCompanion, 40.0F);
            il centerVertically = n2.f0;
            kg startArrangement = fh.b;
            fg2 headerMeasurePolicy = eg2.a(startArrangement, centerVertically, composer, 48);
            int headerKeyHash = Long.hashCode(composer.T);
            o32 headerLocals = composer.l();
            lo1 headerModifierV = j7.Y(composer, headerModifier);
            composer.e0();
            if (composer.S) {
                composer.k(factory);
            } else {
                composer.n0();
            }
            l51.y(composer, setMeasurePolicy, headerMeasurePolicy);
            l51.y(composer, setCompositionLocals, headerLocals);
            o80.r(headerKeyHash, composer, setCompositeKeyHash, composer, setCompositeHash);
            l51.y(composer, setModifier, headerModifierV);
            i11 icon;
            NbIcons icons;
            // The icon depends on the page type: a null group (the policy overview page) gets
            // layers, a subscription group gets the rss icon, and any other group gets the folder
            // icon. icons is assigned in every branch because the chevron, refresh and close icons
            // are read from it later.
            if (group == null) {
                icons = NbIcons.INSTANCE;
                icon = icons.getLayers();
            } else if (group.isSubscription()) {
                icons = NbIcons.INSTANCE;
                icon = icons.getRss();
            } else {
                icons = NbIcons.INSTANCE;
                icon = icons.getFolder();
            }
            // The badge is a 38-square clipped to a 12 rounded shape, filled with accentSoft and
            // holding a 19-size accentInk icon.
            lo1 iconBox = fl1.k(iq2.h(modifierCompanion, 38.0F), yf2.a(12.0F));
            long accentSoft = c.getAccentSoft_0d7_KjU();
            hz0 rectangleShape = ca0.e;
            lo1 iconBoxBackground = j61.h(iconBox, accentSoft, rectangleShape);
            jl center = n2.Z;
            em1 iconMeasurePolicy = pm.c(center, false);
            int iconKeyHash = Long.hashCode(composer.T);
            o32 iconLocals = composer.l();
            lo1 iconModifier = j7.Y(composer, iconBoxBackground);
            composer.e0();
            if (composer.S) {
                composer.k(factory);
            } else {
                composer.n0();
            }
            l51.y(composer, setMeasurePolicy, iconMeasurePolicy);
            l51.y(composer, setCompositionLocals, iconLocals);
            o80.r(iconKeyHash, composer, setCompositeKeyHash, composer, setCompositeHash);
            l51.y(composer, setModifier, iconModifier);
            long accentInk = c.getAccentInk_0d7_KjU();
            wz0.a(icon, null, iq2.h(modifierCompanion, 19.0F), accentInk, composer, 432, 0);
            composer.p(true);
            lo1 titleArea = fl1.k(rr1.R(gg2.a(modifierCompanion, 1.0F), 10.0F, 0.0F, 0.0F, 0.0F, 14), yf2.a(10.0F));
            // The title click lambda is cached and rebuilt only when group or
            // onRefreshSubscription differs. It has the same rule as the card click: default and
            // null groups do nothing.
            boolean headerClickChanged = composer.h(group) | composer.f(onRefreshSubscription);
            Object local = composer.P();
            mg empty = i50.a;
            if (headerClickChanged || local == empty) {
                local = (cs0) () -> CardPage$lambda$2$0$0$1$0(group, onRefreshSubscription);
                composer.k0(local);
            }
            // The title area hands two handlers to rr1.u: the refresh lambda above and
            // onSwitchGroup. It is padded 4 by 2 after the clip so the touch feedback fills the
            // rounded 10 shape.
            lo1 rowInteractiveModifier = rr1.O(rr1.u(titleArea, false, (cs0) local, false, onSwitchGroup, 239), 4.0F,
                    2.0F);
            lg top = fh.c;
            q10 titleMeasurePolicy = o10.a(top, start, composer, 0);
            int titleKeyHash = Long.hashCode(composer.T);
            o32 titleLocals = composer.l();
            lo1 titleModifierV = j7.Y(composer, rowInteractiveModifier);
            composer.e0();
            if (composer.S) {
                composer.k(factory);
            } else {
                composer.n0();
            }
            l51.y(composer, setMeasurePolicy, titleMeasurePolicy);
            l51.y(composer, setCompositionLocals, titleLocals);
            o80.r(titleKeyHash, composer, setCompositeKeyHash, composer, setCompositeHash);
            l51.y(composer, setModifier, titleModifierV);
            fg2 nameRowMeasurePolicy = eg2.a(startArrangement, centerVertically, composer, 48);
            int nameRowKeyHash = Long.hashCode(composer.T);
            o32 nameRowLocals = composer.l();
            lo1 nameRowModifierV = j7.Y(composer, modifierCompanion);
            composer.e0();
            if (composer.S) {
                composer.k(factory);
            } else {
                composer.n0();
            }
            l51.y(composer, setMeasurePolicy, nameRowMeasurePolicy);
            l51.y(composer, setCompositionLocals, nameRowLocals);
            o80.r(nameRowKeyHash, composer, setCompositeKeyHash, composer, setCompositeHash);
            l51.y(composer, setModifier, nameRowModifierV);
            String displayName;
            // A null group, or a group whose display name is null, falls back to a fixed localized
            // title.
            if (group == null || (displayName = group.getDisplayName()) == null) {
                displayName = I18nKt.T("\u5206\u7ec4\u4ee3\u7406");
            }
            NbType nbType = NbType.INSTANCE;
            m33 bodyBold = nbType.getBodyBold();
            long textColor = c.getText_0d7_KjU();
            if (!(1.0F > 0.0)) {
                g31.a("invalid weight; must be greater than zero");
            }
            s23.b(displayName, new tc1(!(1.0F > Float.MAX_VALUE) ? 1.0F : Float.MAX_VALUE, false), textColor, 0L,
                    null, null, 0L, null, null, 0L, 2, false, 1, 0, bodyBold, composer, 0, 24960, 110584);
            i11 chevronDown = icons.getChevronDown();
            String switchLabel = I18nKt.T("\u5207\u6362\u5206\u7ec4");
            long chevronTint = c.getAccentInk_0d7_KjU();
            // Unlike the badge icon, the chevron carries a localized content description.
            wz0.a(chevronDown, switchLabel, iq2.h(rr1.R(modifierCompanion, 3.0F, 0.0F, 0.0F, 0.0F, 14), 17.0F),
                    chevronTint, composer, 384, 0);
            composer.p(true);
            // Subtitle precedence: a null group shows a count of selectorState entries; an
            // updating group shows a waiting message; a subscription shows its node count and the
            // time since getUpdatedAt; any other group shows its node count and a fixed localized
            // tag. Node counts come from pagesOfCard, the profiles bucketed for this group.
            String subtitle = group == null
                    ? I18nKt.T("%d \u4e2a\u5206\u7ec4\u4ee3\u7406", Integer.valueOf(selectorState.size()))
                    : isUpdating ? I18nKt.T("\u8282\u70b9\u6b63\u5728\u66f4\u65b0\uff0c\u8bf7\u7b49\u5f85\u2026\u2026")
                    : group.isSubscription()
                    ? c41.i(I18nKt.T("%d \u4e2a\u8282\u70b9", Integer.valueOf(pagesOfCard.size())), " \u00b7 ",
                    FormatKt.fmtAgo(group.getUpdatedAt()))
                    : c41.i(I18nKt.T("%d \u4e2a\u8282\u70b9", Integer.valueOf(pagesOfCard.size())), " \u00b7 ",
                    I18nKt.T("\u81ea\u5efa"));
            m33 small = nbType.getSmall();
            // The subtitle switches to accentInk while updating and is muted otherwise.
            s23.b(subtitle, null, isUpdating ? c.getAccentInk_0d7_KjU() : c.getMuted_0d7_KjU(), 0L, null, null, 0L,
                    null, null, 0L, 2, false, 1, 0, small, composer, 0, 24960, 110586);
            composer.p(true);
            // The chip appears only for a non-empty sort key other than "latency" or "speed".
            // Those two keys are shown instead by highlighting the matching stat cell below, so
            // they never get both a chip and a highlight.
            if (group != null && group.getSortBy().length() > 0 && !k61.k(group.getSortBy(), "latency")
                    && !k61.k(group.getSortBy(), "speed")) {
                composer.b0(519719235);
                String sortDir = group.getSortDir();
                Sorting sorting = Sorting.INSTANCE;
                String label = sorting.keyLabel(group.getSortBy());
                String chipDescription = c41.i(sorting.keyLabel(group.getSortBy()), " \u00b7 ",
                        sorting.dirLabel(group.getSortDir()));
                // The chip's tap handler passes the group to onOpenSelector, and is rebuilt when
                // either of them differs.
                boolean chipChanged = composer.f(onOpenSelector) | composer.h(group);
                Object local3 = composer.P();
                if (chipChanged || local3 == empty) {
                    local3 = (cs0) () -> CardPage$lambda$2$0$0$3$0(onOpenSelector, group);
                    composer.k0(local3);
                }
                SortingKt.SortChip(sortDir, label, chipDescription, (cs0) local3,
                        rr1.R(modifierCompanion, 0.0F, 0.0F, 6.0F, 0.0F, 11), composer, 24576, 0);
                composer.p(false);
            } else {
                composer.b0(520077688);
                composer.p(false);
            }
            // Only subscription groups get the refresh badge, which uses the same 38 size and
            // accentSoft fill as the header icon.
            if (group != null && group.isSubscription()) {
                composer.b0(520155281);
                lo1 iconButtonModifier = j61.h(fl1.k(iq2.h(modifierCompanion, 38.0F), yf2.a),
                        c.getAccentSoft_0d7_KjU(), rectangleShape);
                // While the group is flagged as updating the button is disabled. Its tap handler
                // passes the group to onToggleSelect.
                boolean refreshEnabled = !isUpdating;
                boolean refreshChanged = composer.f(onToggleSelect) | composer.h(group);
                Object local3 = composer.P();
                if (refreshChanged || local3 == empty) {
                    local3 = (cs0) () -> CardPage$lambda$2$0$0$4$0(onToggleSelect, group);
                    composer.k0(local3);
                }
                lo1 refreshClickModifier = rr1.s(iconButtonModifier, refreshEnabled, null, (cs0) local3, 14);
                em1 badgeMeasurePolicy = pm.c(center, false);
                int badgeKeyHash = Long.hashCode(composer.T);
                o32 badgeLocals = composer.l();
                lo1 badgeRefreshClickModifier = j7.Y(composer, refreshClickModifier);
                composer.e0();
                if (composer.S) {
                    composer.k(factory);
                } else {
                    composer.n0();
                }
                l51.y(composer, setMeasurePolicy, badgeMeasurePolicy);
                l51.y(composer, setCompositionLocals, badgeLocals);
                o80.r(badgeKeyHash, composer, setCompositeKeyHash, composer, setCompositeHash);
                l51.y(composer, setModifier, badgeRefreshClickModifier);
                // While updating, the refresh icon spins through a 0 to 360 angle on the "spin"
                // transition over a 900 duration, and it carries no content description. When idle
                // it is still and labelled.
                if (isUpdating) {
                    composer.b0(-277014469);
                    z21 spinTransition = a31.E("spin", composer, 0);
                    w63 spinDuration = gl1.F(900, 0, zi0.b, 2);
                    w21 spinAngle$delegate = a31.c(spinTransition, 0.0F, 360.0F, new v21(spinDuration), "angle",
                            composer, 29112, 0);
                    i11 refresh = icons.getRefresh();
                    long refreshTint = c.getAccentInk_0d7_KjU();
                    wz0.a(refresh, null, r21.v(iq2.h(modifierCompanion, 18.0F), spinAngle(spinAngle$delegate)),
                            refreshTint, composer, 48, 0);
                    composer.p(false);
                } else {
                    composer.b0(-276617669);
                    i11 refresh = icons.getRefresh();
                    String refreshLabel = I18nKt.T("\u66f4\u65b0\u8ba2\u9605");
                    long refreshTint = c.getAccentInk_0d7_KjU();
                    wz0.a(refresh, refreshLabel, iq2.h(modifierCompanion, 18.0F), refreshTint, composer, 384, 0);
                    composer.p(false);
                }
                composer.p(true);
                composer.p(false);
            } else {
                composer.b0(520961560);
                composer.p(false);
            }
            composer.p(true);
            // The note box is full width and 32 tall. Exactly one of four branches fills it,
            // picked in order: null group, usage with a positive total, subscription without
            // usage, plain group.
            lo1 noteModifier = iq2.d(iq2.b(modifierCompanion, 1.0F), 32.0F);
            em1 noteMeasurePolicy = pm.c(center, false);
            int noteKeyHash = Long.hashCode(composer.T);
            o32 noteLocals = composer.l();
            lo1 noteModifierV = j7.Y(composer, noteModifier);
            composer.e0();
            if (composer.S) {
                composer.k(factory);
            } else {
                composer.n0();
            }
            l51.y(composer, setMeasurePolicy, noteMeasurePolicy);
            l51.y(composer, setCompositionLocals, noteLocals);
            o80.r(noteKeyHash, composer, setCompositeKeyHash, composer, setCompositeHash);
            l51.y(composer, setModifier, noteModifierV);
            SubUsage usage;
            if (group != null) {
                usage = group.getUsage();
            } else {
                usage = null;
            }
            if (group == null) {
                composer.b0(-288432016);
                PolicyView policyView = null;
                Iterator<PolicyView> iterator = selectorState.iterator();
                while (iterator.hasNext()) {
                    PolicyView candidate = iterator.next();
                    // The note names the first selectorState entry whose id equals active. If none
                    // matches, or the formatted text is null, the note says no group policy is in
                    // use.
                    if (candidate.getId() == active) {
                        policyView = candidate;
                        break;
                    }
                }
                String note;
                if (policyView == null
                        || (note = I18nKt.T("\u6b63\u5728\u4f7f\u7528\u201c%s\u201d", policyView.getName())) == null) {
                    note = I18nKt.T("\u672a\u4f7f\u7528\u5206\u7ec4\u4ee3\u7406");
                }
                CentreNote(note, composer, 0);
                composer.p(false);
            } else if (usage != null && usage.getTotal() > 0L) {
                composer.b0(-288426196);
                lo1 usageColumnModifier = iq2.b(modifierCompanion, 1.0F);
                q10 usageMeasurePolicy = o10.a(top, n2.i0, composer, 48);
                int usageKeyHash = Long.hashCode(composer.T);
                o32 usageLocals = composer.l();
                lo1 usageModifierV = j7.Y(composer, usageColumnModifier);
                composer.e0();
                if (composer.S) {
                    composer.k(factory);
                } else {
                    composer.n0();
                }
                l51.y(composer, setMeasurePolicy, usageMeasurePolicy);
                l51.y(composer, setCompositionLocals, usageLocals);
                o80.r(usageKeyHash, composer, setCompositeKeyHash, composer, setCompositeHash);
                l51.y(composer, setModifier, usageModifierV);
                long upload = usage.getUpload();
                // The bar fraction is (download + upload) / total. For example, 3 GiB down and 1
                // GiB up against an 8 GiB total gives 0.5. Nothing here clamps the value, so usage
                // above total passes a fraction over 1. In duo mode the bar uses accent2,
                // otherwise accent.
                ComponentsKt.UsageBar_MBs18nI((float) (usage.getDownload() + upload) / usage.getTotal(), null,
                        c.getDuo() ? c.getAccent2_0d7_KjU() : c.getAccent_0d7_KjU(), 0.0F, composer, 0, 10);
                g51.d(composer, iq2.d(modifierCompanion, 6.0F));
                long usageAt = group.getUsageAt();
                String title;
                // When usage was recorded (usageAt > 0) and getUpdatedAt is more than 3600 past
                // getUsageAt, the suffix says where the usage figures come from, using fmtAgo.
                // Otherwise a positive expiry shows the expiry date, and if there is neither the
                // suffix is empty.
                if (usageAt > 0L && group.getUpdatedAt() - group.getUsageAt() > 3600L) {
                    title = I18nKt.T("\u6d41\u91cf\u4fe1\u606f\u6765\u81ea %s", FormatKt.fmtAgo(group.getUsageAt()));
                } else if (usage.getExpire() > 0L) {
                    title = I18nKt.T("\u5230\u671f %s", FormatKt.fmtDate(usage.getExpire()));
                } else {
                    title = "";
                }
                Object[] usedArgs = new Object[2];
                long upload2 = usage.getUpload();
                usedArgs[0] = FormatKt.fmtBytes(usage.getDownload() + upload2);
                usedArgs[1] = FormatKt.fmtBytes(usage.getTotal());
                // The suffix is joined with a middle-dot separator only when non-empty, so a group
                // with no expiry and fresh usage shows just "used / total".
                String usageText = o80.y(I18nKt.T("\u5df2\u7528 %s / %s", usedArgs),
                        title.length() != 0 ? " \u00b7 ".concat(title) : "");
                m33 usageStyle = nbType.getSmall();
                s23.b(usageText, null, c.getMuted_0d7_KjU(), 0L, null, null, 0L, null, new qz2(3), 0L, 2, false, 1, 0,
                        usageStyle, composer, 0, 24960, 109562);
                composer.p(true);
                composer.p(false);
            } else if (group.isSubscription()) {
                composer.b0(-288392989);
                CentreNote(I18nKt.T("\u8ba2\u9605\u6ca1\u6709\u63d0\u4f9b\u6d41\u91cf\u4fe1\u606f"), composer, 0);
                composer.p(false);
            } else {
                composer.b0(-288391192);
                CentreNote(I18nKt.T("\u70b9\u53f3\u4e0b\u89d2\u300c\u6dfb\u52a0\u300d\u65b0\u5efa\u6216\u5bfc\u5165\u8282\u70b9"),
                        composer, 0);
                composer.p(false);
            }
            composer.p(true);
            // Stats row: cells with weight 1 spaced 6 apart. The null-group branch shows count,
            // available and fastest latency; the group branch shows available, fastest latency and
            // fastest speed.
            fg2 statsMeasurePolicy = eg2.a(new og(6.0F, true, new jg(0)), n2.e0, composer, 6);
            int statsKeyHash = Long.hashCode(composer.T);
            o32 statsLocals = composer.l();
            lo1 statsModifierV = j7.Y(composer, modifierCompanion);
            c50.j.getClass();
            b60 statsFactory = b50.b;
            composer.e0();
            if (composer.S) {
                composer.k(statsFactory);
            } else {
                composer.n0();
            }
            l51.y(composer, b50.f, statsMeasurePolicy);
            l51.y(composer, b50.e, statsLocals);
            Integer statsHash = statsKeyHash;
            l51.y(composer, b50.g, statsHash);
            l51.w(composer, b50.h);
            l51.y(composer, b50.d, statsModifierV);
            String dash = "\u2014";
            if (group == null) {
                composer.b0(1724160378);
                // All nodes of every policy are flattened into one list in policy order. A node
                // that appears in several policies appears once per policy here.
                ArrayList<PolicyNode> automaticProxyNodes = new ArrayList<>();
                for (PolicyView view : selectorState) {
                    z00.g0(view.getNodes(), automaticProxyNodes);
                }
                Stat_Lb_0hxI(I18nKt.T("\u7ec4\u6570"), String.valueOf(selectorState.size()), c.getText_0d7_KjU(),
                        gg2.a(modifierCompanion, 1.0F), null, null, null, false, false, null, null, composer, 0, 0,
                        2032);
                String availableLabel = I18nKt.T("\u53ef\u7528");
                // Nodes are deduplicated by id, keeping the first occurrence, so a node shared by
                // two policies counts as available only once.
                HashSet<Object> seenIds = new HashSet<>();
                ArrayList<PolicyNode> distinctNodes = new ArrayList<>();
                for (PolicyNode node : automaticProxyNodes) {
                    if (seenIds.add(node.getId())) {
                        distinctNodes.add(node);
                    }
                }
                int onlineCount;
                if (distinctNodes.isEmpty()) {
                    onlineCount = 0;
                } else {
                    onlineCount = 0;
                    for (PolicyNode node : distinctNodes) {
                        // Only a positive latency counts as available. If the counter ever wrapped
                        // negative, this branch runs v00.W() and throws instead of showing a
                        // negative count.
                        if (node.getLatency() > 0 && ++onlineCount < 0) {
                            v00.W();
                            throw null;
                        }
                    }
                }
                Stat_Lb_0hxI(availableLabel, String.valueOf(onlineCount), c.getGood_0d7_KjU(),
                        gg2.a(modifierCompanion, 1.0F), null, null, null, false, false, null, null, composer, 0, 0,
                        2032);
                // The minimum is taken over the undeduplicated list; duplicates cannot change a
                // minimum. For example, latencies 0, 240, 95 and 240 give 95 ms, and with no
                // positive latency the cell shows the dash.
                ArrayList<PolicyNode> reachableNodes = new ArrayList<>();
                for (PolicyNode node : automaticProxyNodes) {
                    if (node.getLatency() > 0) {
                        reachableNodes.add(node);
                    }
                }
                Iterator<PolicyNode> nodeIterator = reachableNodes.iterator();
                Integer fastest;
                if (nodeIterator.hasNext()) {
                    fastest = nodeIterator.next().getLatency();
                    while (nodeIterator.hasNext()) {
                        Integer next = nodeIterator.next().getLatency();
                        if (fastest.compareTo(next) > 0) {
                            fastest = next;
                        }
                    }
                } else {
                    fastest = null;
                }
                // The latency cell is tinted by latencyColor, which gives the muted colour for
                // null. The default mask 2032 leaves every parameter from desc onward at its
                // default, so these overview cells are plain.
                Stat_Lb_0hxI(I18nKt.T("\u6700\u5feb\u5ef6\u8fdf"), fastest != null ? fastest.intValue() + " ms" : dash,
                        latencyColor(fastest, composer, 0), gg2.a(modifierCompanion, 1.0F), null, null, null, false,
                        false, null, null, composer, 0, 0, 2032);
                composer.p(false);
            } else {
                composer.b0(1724673707);
                // Per-group stats are drawn from this group's profiles, not from selectorState.
                ArrayList<Profile> reachableProfiles = new ArrayList<>();
                for (Profile profile : pagesOfCard) {
                    if (profile.getLatency() > 0) {
                        reachableProfiles.add(profile);
                    }
                }
                Iterator<Profile> latencyIterator = reachableProfiles.iterator();
                Integer fastestLatency;
                if (latencyIterator.hasNext()) {
                    fastestLatency = latencyIterator.next().getLatency();
                    while (latencyIterator.hasNext()) {
                        Integer next = latencyIterator.next().getLatency();
                        if (fastestLatency.compareTo(next) > 0) {
                            fastestLatency = next;
                        }
                    }
                } else {
                    fastestLatency = null;
                }
                // Fastest download is the largest positive getSpeed, found by keeping the greater
                // value on each comparison. Zero or negative speeds are ignored, and an empty
                // result renders as the dash.
                ArrayList<Profile> measuredProfiles = new ArrayList<>();
                for (Profile profile : pagesOfCard) {
                    if (profile.getSpeed() > 0L) {
                        measuredProfiles.add(profile);
                    }
                }
                Iterator<Profile> speedIterator = measuredProfiles.iterator();
                Long fastestSpeed;
                if (speedIterator.hasNext()) {
                    fastestSpeed = speedIterator.next().getSpeed();
                    while (speedIterator.hasNext()) {
                        Long next = speedIterator.next().getSpeed();
                        if (fastestSpeed.compareTo(next) < 0) {
                            fastestSpeed = next;
                        }
                    }
                } else {
                    fastestSpeed = null;
                }
                String availableLabel = I18nKt.T("\u53ef\u7528");
                // "—" until at least one node has been tested
                boolean anyTested = false;
                // Any non-zero latency, negative included, counts as tested. For example,
                // latencies 0, -1 and 120 mark the group tested and show 1 available; all zeros
                // show the dash instead of 0.
                for (Profile profile : pagesOfCard) {
                    if (profile.getLatency() != 0) {
                        anyTested = true;
                        break;
                    }
                }
                String availableValue;
                if (anyTested) {
                    int onlineCount = 0;
                    for (Profile profile : pagesOfCard) {
                        if (profile.getLatency() > 0 && ++onlineCount < 0) {
                            v00.W();
                            throw null;
                        }
                    }
                    availableValue = String.valueOf(onlineCount);
                } else {
                    availableValue = "\u2014";
                }
                Stat_Lb_0hxI(availableLabel, availableValue, c.getGood_0d7_KjU(), gg2.a(modifierCompanion, 1.0F), null,
                        null, null, false, false, null, null, composer, 0, 0, 2032);
                // Maps a sort key to the group's direction when the group sorts by that key, and
                // to "" otherwise. The rebuild is keyed only on group.
                boolean sortKeyChanged = composer.h(group);
                Object local4 = composer.P();
                if (sortKeyChanged || local4 == empty) {
                    local4 = (es0) key -> CardPage$lambda$2$0$2$12$0(group, (String) key);
                    composer.k0(local4);
                }
                es0 policyNodeSortKey = (es0) local4;
                String latencyTitle = I18nKt.T("\u6700\u5feb\u5ef6\u8fdf");
                String latencyValue = fastestLatency != null ? fastestLatency.intValue() + " ms" : "\u2014";
                long latencyTint = latencyColor(fastestLatency, composer, 0);
                lo1 latencyModifier = gg2.a(modifierCompanion, 1.0F);
                // latencySortDir is non-empty only when the group sorts by "latency". Stat_Lb_0hxI
                // treats that as desc, which highlights the cell and shows the arrow.
                String latencySortDir = (String) policyNodeSortKey.invoke("latency");
                boolean latencyClickChanged = composer.f(onSortBy) | composer.h(group);
                Object local5 = composer.P();
                if (latencyClickChanged || local5 == empty) {
                    // Tapping the latency cell calls onSortBy with the group and "latency". This
                    // handler goes in as the last argument, onArrowToggle, which makes the whole
                    // cell clickable.
                    local5 = (cs0) () -> CardPage$lambda$2$0$2$14$0(onSortBy, group);
                    composer.k0(local5);
                }
                // Mask 992 (0x3E0) defaults icon, arrowLabel, sorted, descending and onClick,
                // while desc and onArrowToggle are supplied. That gives a highlighted, tappable
                // cell with no action button.
                Stat_Lb_0hxI(latencyTitle, latencyValue, latencyTint, latencyModifier, latencySortDir, null, null,
                        false, false, null, (cs0) local5, composer, 0, 0, 992);
                String speedTitle = I18nKt.T("\u6700\u5feb\u4e0b\u8f7d");
                String speedValue;
                // The fastest speed is formatted with fmtSpeed. A null speed, or a null formatted
                // string, shows the dash.
                if (fastestSpeed == null || (speedValue = FormatKt.fmtSpeed(fastestSpeed.longValue())) == null) {
                    speedValue = "\u2014";
                }
                long speedTint = c.getText_0d7_KjU();
                lo1 speedModifier = gg2.a(modifierCompanion, 1.0F);
                String speedSortDir = (String) policyNodeSortKey.invoke("speed");
                boolean speedClickChanged = composer.f(onSortBy) | composer.h(group);
                Object local6 = composer.P();
                if (speedClickChanged || local6 == empty) {
                    local6 = (cs0) () -> CardPage$lambda$2$0$2$16$0(onSortBy, group);
                    composer.k0(local6);
                }
                Stat_Lb_0hxI(speedTitle, speedValue, speedTint, speedModifier, speedSortDir, null, null, false, false,
                        null, (cs0) local6, composer, 0, 0, 992);
                composer.p(false);
            }
            composer.p(true);
            composer.p(true);
            // The progress strip sits below the stats in the same column and is visible only while
            // the group is flagged as updating. It passes on the column scope's slot bits
            // (innerChanged & 0xe).
            rr1.b(columnScope, isUpdating, null, null, null, null,
                    gl1.z(-2073585972, (ts0) (visibilityScope, indicatorComposer, indicatorChanged) -> CardPage$lambda$2$1(c,
                    (de) visibilityScope, (j50) indicatorComposer, (Integer) indicatorChanged), composer), composer,
                    0x180000 | innerChanged & 0xe, 30);
        } else {
            composer.V();
        }
        return m83.a;
    }

    /**
     * Title click handler, with the same rule as the card click: only non-default, non-null groups
     * reach onRefreshSubscription.
     */
    private static final m83 CardPage$lambda$2$0$0$1$0(Group group, es0 onClick) {
        if (group != null && !group.getDefault()) {
            onClick.invoke(group);
        }
        return m83.a;
    }

    /**
     * Sort chip handler; it runs only for non-null groups, since the chip is drawn only for them.
     */
    private static final m83 CardPage$lambda$2$0$0$3$0(es0 onClick, Group group) {
        onClick.invoke(group);
        return m83.a;
    }

    /**
     * Refresh badge handler; it passes the group to onToggleSelect and is reachable only for
     * subscription groups.
     */
    private static final m83 CardPage$lambda$2$0$0$4$0(es0 onClick, Group group) {
        onClick.invoke(group);
        return m83.a;
    }

    private static final float spinAngle(st2 st) {
        // Reads the animated angle as a float for the rotation applied to the refresh icon.
        return ((Number) st.getValue()).floatValue();
    }

    /** Sort direction of {@code gp} for the given sort key, or {@code ""} when it sorts by another key. */
    private static final String CardPage$lambda$2$0$2$12$0(Group gp, String k) {
        k.getClass();
        // k61.k compares the group's sort key with k. Only the exact key yields a direction; any
        // other key yields "", which leaves the cell unhighlighted.
        if (k61.k(gp.getSortBy(), k)) {
            return gp.getSortDir();
        }
        return "";
    }

    private static final m83 CardPage$lambda$2$0$2$14$0(ss0 onSortBy, Group group) {
        // Latency cell handler; it always sends the fixed key "latency" together with this card's
        // group.
        onSortBy.invoke(group, "latency");
        return m83.a;
    }

    private static final m83 CardPage$lambda$2$0$2$16$0(ss0 onSortBy, Group group) {
        onSortBy.invoke(group, "speed");
        return m83.a;
    }

    private static final m83 CardPage$lambda$2$1(NbColors $c, de $this$AnimatedVisibility, j50 $composer,
            int $changed) {
        $this$AnimatedVisibility.getClass();
        boolean shouldRun = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        wt0 $composer2 = (wt0) $composer;
        if ($composer2.S(forceFlag, shouldRun)) {
            // The strip is full width and 3 tall, with accent as the indicator colour and
            // accentSoft as the track.
            t92.c(iq2.d(iq2.b(io1.a, 1.0F), 3.0F), $c.getAccent_0d7_KjU(), $c.getAccentSoft_0d7_KjU(), 0, 0.0F,
                    $composer2, 6);
        } else {
            $composer2.V();
        }
        return m83.a;
    }

    private static final m83 CardPage$lambda$3(GroupPage page, List<Profile> pagesOfCard,
            List<PolicyView> selectorState, long active, Set<Long> selected, cs0 onSwitchGroup, es0 onToggleSelect,
            es0 onOpenSelector, es0 onRefreshSubscription, ss0 onSortBy, int changed, j50 $composer, int force) {
        // Restarts CardPage with bit 0 of changed set so the call runs again with the same
        // arguments.
        CardPage(page, pagesOfCard, selectorState, active, selected, onSwitchGroup, onToggleSelect, onOpenSelector,
                onRefreshSubscription, onSortBy, $composer, r21.D(changed | 1));
        return m83.a;
    }

    private static final void CentreNote(String message, j50 $composer, int $changed) {
        wt0 $composer2 = (wt0) $composer;
        $composer2.c0(-961926247);
        int $dirty;
        if (($changed & 6) == 0) {
            $dirty = $changed | ($composer2.f(message) ? 4 : 2);
        } else {
            $dirty = $changed;
        }
        // CentreNote's one slot is the message. The body may be skipped only when that slot reads
        // 2 and bit 0 is clear.
        if ($composer2.S($dirty & 1, ($dirty & 3) != 2)) {
            m33 small = NbType.INSTANCE.getSmall();
            long muted = Nb.INSTANCE.getC($composer2, 6).getMuted_0d7_KjU();
            // The note takes the full width, uses the small type in the muted colour, and passes
            // qz2(3) as the text's layout option.
            s23.b(message, iq2.b(io1.a, 1.0F), muted, 0L, null, null, 0L, null, new qz2(3), 0L, 2, false, 1, 0, small,
                    $composer2, $dirty & 0xe | 0x30, 24960, 109560);
        } else {
            $composer2.V();
        }
        nb2 endRestartGroup = $composer2.t();
        if (endRestartGroup != null) {
            endRestartGroup.d = (restartComposer, force) -> CentreNote$lambda$0(message, $changed,
                    (j50) restartComposer, (Integer) force);
        }
    }

    private static final m83 CentreNote$lambda$0(String message, int $changed, j50 $composer, int force) {
        CentreNote(message, $composer, r21.D($changed | 1));
        return m83.a;
    }

    private static final void PageDots(int totalPages, int currentPage, lo1 modifier, j50 $composer, int changed) {
        int $dirty = changed;
        wt0 $composer2 = (wt0) $composer;
        $composer2.c0(1031632805);
        if ((changed & 6) == 0) {
            $dirty = ($composer2.d(totalPages) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            $dirty |= $composer2.d(currentPage) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            $dirty |= $composer2.f(modifier) ? 256 : 128;
        }
        // Three slots are checked: total, current and modifier. Mask 0x93 tests the force bit plus
        // the low bits of slots 0 and 1; modifier's slot is not part of this test.
        if ($composer2.S($dirty & 1, ($dirty & 0x93) != 146)) {
            NbColors c = Nb.INSTANCE.getC($composer2, 6);
            // at most 7 dots are shown, in a window that follows the current page
            int visibleStart;
            // At most 7 dots are drawn, with the window centred on the current page where
            // possible. For example, 20 pages at page 10 gives start clamp(7, 0, 13) = 7 and dots
            // 7..13; page 1 gives start 0; page 19 gives start 13.
            if (totalPages <= 7) {
                visibleStart = 0;
            } else {
                visibleStart = y51.n(currentPage - 3, 0, totalPages - 7);
            }
            fg2 rowMeasurePolicy = eg2.a(fh.d, n2.f0, $composer2, 54);
            int compositeKeyHash = Long.hashCode($composer2.T);
            o32 currentLocals = $composer2.l();
            lo1 modifierV = j7.Y($composer2, modifier);
            c50.j.getClass();
            b60 factory = b50.b;
            $composer2.e0();
            if ($composer2.S) {
                $composer2.k(factory);
            } else {
                $composer2.n0();
            }
            l51.y($composer2, b50.f, rowMeasurePolicy);
            l51.y($composer2, b50.e, currentLocals);
            Integer keyHash = compositeKeyHash;
            l51.y($composer2, b50.g, keyHash);
            l51.w($composer2, b50.h);
            l51.y($composer2, b50.d, modifierV);
            $composer2.b0(-1302095737);
            int visibleEnd = visibleStart + 7;
            // end never passes totalPages, so fewer than 7 pages draws exactly totalPages dots.
            int end = Math.min(totalPages, visibleEnd);
            for (int dot = visibleStart; dot < end; dot++) {
                boolean isActive = dot == currentPage;
                // With more than 7 pages, the first dot fades when pages lie to its left and the
                // last dot fades when pages lie to its right. For example, window 7..13 of 20
                // fades both dot 7 and dot 13, while window 0..6 fades only dot 6.
                boolean isEdgeFade = totalPages > 7
                        && (dot == visibleStart && visibleStart > 0 || dot == visibleStart + 6 && visibleEnd < totalPages);
                // Dot widths are 14 for the current page, 3 for a faded edge dot and 5 otherwise.
                // Heights are 3 for faded dots and 5 for the rest, so faded dots shrink to a small
                // square.
                float width = isActive ? 14.0F : isEdgeFade ? 3.0F : 5.0F;
                Motion motion = Motion.INSTANCE;
                // Width and colour are animated per dot under the labels "dotw" and "dotc", so
                // moving the current page stretches one dot and shrinks the previous one.
                st2 widthState = fd.a(width, motion.base(), "dotw", $composer2, 384, 8);
                st2 colorState = bq2.a(isActive ? c.getAccent_0d7_KjU() : a10.b(0.38F, c.getMuted_0d7_KjU()),
                        motion.base(), "dotc", $composer2, 384, 8);
                // Each dot gets 2 of horizontal padding and a 3-radius rounded clip before its
                // fill.
                pm.a(j61.h(fl1.k(iq2.i(rr1.P(io1.a, 2.0F, 0.0F, 2), dotSize(widthState), isEdgeFade ? 3.0F : 5.0F),
                        yf2.a(3.0F)), dotColor(colorState), ca0.e), $composer2, 0);
            }
            $composer2.p(false);
            $composer2.p(true);
        } else {
            $composer2.V();
        }
        nb2 endRestartGroup = $composer2.t();
        if (endRestartGroup != null) {
            endRestartGroup.d = (restartComposer, force) -> PageDots$lambda$1(totalPages, currentPage, modifier, changed,
                    (j50) restartComposer, (Integer) force);
        }
    }

    private static final float dotSize(st2 st) {
        // Unwraps the animated width state into the float used for the dot width.
        return ((rf0) st.getValue()).i;
    }

    private static final long dotColor(st2 st) {
        // Unwraps the animated colour state into the raw colour value.
        return ((a10) st.getValue()).a;
    }

    private static final m83 PageDots$lambda$1(int totalPages, int currentPage, lo1 modifier, int changed,
            j50 $composer, int force) {
        // Restarts PageDots with the captured arguments and bit 0 of changed set.
        PageDots(totalPages, currentPage, modifier, $composer, r21.D(changed | 1));
        return m83.a;
    }

    /**
     * A single stat cell: a value over a label. A non-empty {@code desc} highlights the cell and shows a sort
     * arrow; with an icon and {@code onClick} an action button is drawn on the right.
     */
    public static final void Stat_Lb_0hxI(String label, String value, long color, lo1 modifier, String desc,
            i11 icon, String arrowLabel, boolean sorted, boolean descending, cs0 onClick, cs0 onArrowToggle,
            j50 $composer, int changed, int changed1, int $default) {
        // label, value and modifier are checked for null up front; every other parameter may be
        // defaulted through $default.
        int $dirty = changed;
        label.getClass();
        value.getClass();
        modifier.getClass();
        wt0 $composer2 = (wt0) $composer;
        $composer2.c0(1818418611);
        if ((changed & 6) == 0) {
            $dirty = ($composer2.f(label) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            $dirty |= $composer2.f(value) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            $dirty |= $composer2.e(color) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            $dirty |= $composer2.f(modifier) ? 2048 : 1024;
        }
        // $default has one bit per optional parameter, from 0x10 for desc to 0x400 for
        // onArrowToggle. For example, 992 defaults icon through onClick, while 2032 defaults
        // everything from desc onward.
        int descDefault = $default & 0x10;
        String desc2 = desc;
        if (descDefault != 0) {
            $dirty |= 0x6000;
        } else if ((changed & 0x6000) == 0) {
            $dirty |= $composer2.f(desc) ? 16384 : 8192;
        }
        int iconDefault = $default & 0x20;
        i11 icon2 = icon;
        if (iconDefault != 0) {
            $dirty |= 0x30000;
        } else if ((0x30000 & changed) == 0) {
            $dirty |= $composer2.f(icon) ? 131072 : 65536;
        }
        int arrowLabelDefault = $default & 0x40;
        String arrowLabel2 = arrowLabel;
        if (arrowLabelDefault != 0) {
            $dirty |= 0x180000;
        } else if ((changed & 0x180000) == 0) {
            $dirty |= $composer2.f(arrowLabel) ? 1048576 : 524288;
        }
        int sortedDefault = $default & 0x80;
        if (sortedDefault != 0) {
            $dirty |= 0xc00000;
        } else if ((changed & 0xc00000) == 0) {
            $dirty |= $composer2.g(sorted) ? 8388608 : 4194304;
        }
        int descendingDefault = $default & 0x100;
        if (descendingDefault != 0) {
            $dirty |= 0x6000000;
        } else if ((changed & 0x6000000) == 0) {
            $dirty |= $composer2.g(descending) ? 67108864 : 33554432;
        }
        int onClickDefault = $default & 0x200;
        if (onClickDefault != 0) {
            $dirty |= 0x30000000;
        } else if ((changed & 0x30000000) == 0) {
            $dirty |= $composer2.h(onClick) ? 536870912 : 268435456;
        }
        int onArrowToggleDefault = $default & 0x400;
        int $dirty1 = onArrowToggleDefault != 0 ? changed1 | 6
                : (changed1 & 6) == 0 ? changed1 | ($composer2.h(onArrowToggle) ? 4 : 2) : changed1;
        cs0 onArrowToggle2;
        cs0 onClick2;
        // This skip test covers both words: the mask over $dirty and mask 3 on $dirty1, which
        // holds onArrowToggle's slot.
        if ($composer2.S($dirty & 1, ($dirty & 0x12492493) != 306783378 || ($dirty1 & 3) != 2)) {
            if (descDefault != 0) {
                desc2 = null;
            }
            if (iconDefault != 0) {
                icon2 = null;
            }
            if (arrowLabelDefault != 0) {
                arrowLabel2 = "";
            }
            if (sortedDefault != 0) {
                sorted = false;
            }
            // descending defaults to true. Combined with the enabled rule below, that makes an
            // action button enabled unless the caller passes false explicitly.
            if (descendingDefault != 0) {
                descending = true;
            }
            onClick2 = onClickDefault != 0 ? null : onClick;
            if (onArrowToggleDefault != 0) {
                onArrowToggle2 = null;
            } else {
                onArrowToggle2 = onArrowToggle;
            }
            NbColors c = Nb.INSTANCE.getC($composer2, 6);
            // An empty desc counts the same as null. Any non-empty text, not only "asc" or "desc",
            // switches on the highlight, border and arrow.
            boolean noDesc = desc2 == null || desc2.length() == 0;
            boolean hasDesc = !noDesc;
            long background;
            if (!noDesc) {
                background = c.getAccentSoft_0d7_KjU();
            } else {
                long line = c.getLine_0d7_KjU();
                // Unhighlighted cells are filled with the line colour at 0.5 in dark mode and 0.7
                // otherwise. The background is animated under "statbg" so the highlight fades in
                // and out.
                background = a10.b(c.getDark() ? 0.5F : 0.7F, line);
            }
            Motion motion = Motion.INSTANCE;
            st2 backgroundState = bq2.a(background, motion.base(), "statbg", $composer2, 384, 8);
            lo1 clipped = fl1.k(modifier, yf2.a(12.0F));
            long statBackground = statBackground(backgroundState);
            hz0 rectangleShape = ca0.e;
            lo1 withBackground = j61.h(clipped, statBackground, rectangleShape);
            io1 modifierCompanion = io1.a;
            lo1 border;
            // The highlight border is 1.5 wide in accent at 0.55, following the same 12 rounded
            // shape as the clip.
            if (!noDesc) {
                border = j61.i(modifierCompanion, 1.5F, a10.b(0.55F, c.getAccent_0d7_KjU()), yf2.a(12.0F));
            } else {
                border = modifierCompanion;
            }
            // A non-null onArrowToggle makes the entire cell clickable. Vertical padding of 6 is
            // applied after the click area, so the click area includes that padding.
            lo1 boxModifier = rr1.P(withBackground.d(border)
                    .d(onArrowToggle2 != null ? rr1.s(modifierCompanion, false, null, onArrowToggle2, 15)
                    : modifierCompanion), 0.0F, 6.0F, 1);
            jl topStart = n2.V;
            em1 boxMeasurePolicy = pm.c(topStart, false);
            int compositeKeyHash = Long.hashCode($composer2.T);
            o32 currentLocals = $composer2.l();
            lo1 modifierV = j7.Y($composer2, boxModifier);
            c50.j.getClass();
            b60 factory = b50.b;
            $composer2.e0();
            if ($composer2.S) {
                $composer2.k(factory);
            } else {
                $composer2.n0();
            }
            uc setMeasurePolicy = b50.f;
            l51.y($composer2, setMeasurePolicy, boxMeasurePolicy);
            uc setCompositionLocals = b50.e;
            l51.y($composer2, setCompositionLocals, currentLocals);
            Integer keyHash = compositeKeyHash;
            uc setCompositeKeyHash = b50.g;
            l51.y($composer2, setCompositeKeyHash, keyHash);
            p6 setCompositeHash = b50.h;
            l51.w($composer2, setCompositeHash);
            uc setModifier = b50.d;
            l51.y($composer2, setModifier, modifierV);
            // When an icon is present, 30 of padding is reserved so the text column does not run
            // under the action button.
            lo1 textColumnModifier = rr1.P(iq2.b(modifierCompanion, 1.0F), icon2 != null ? 30.0F : 0.0F, 0.0F, 2);
            hl centerHorizontally = n2.i0;
            q10 textColumnMeasurePolicy = o10.a(fh.c, centerHorizontally, $composer2, 48);
            int textColumnKeyHash = Long.hashCode($composer2.T);
            o32 textColumnLocals = $composer2.l();
            lo1 textColumnModifierV = j7.Y($composer2, textColumnModifier);
            $composer2.e0();
            if ($composer2.S) {
                $composer2.k(factory);
            } else {
                $composer2.n0();
            }
            l51.y($composer2, setMeasurePolicy, textColumnMeasurePolicy);
            l51.y($composer2, setCompositionLocals, textColumnLocals);
            o80.r(textColumnKeyHash, $composer2, setCompositeKeyHash, $composer2, setCompositeHash);
            l51.y($composer2, setModifier, textColumnModifierV);
            // A value equal to the dash is always drawn muted, whatever colour was passed. The
            // value text is size 13 and the label below it is size 10.5, both reusing the slot
            // bits of value and label.
            s23.b(value, null, value.equals("\u2014") ? c.getMuted_0d7_KjU() : color, f31.G(13), hr0.Y, my2.c, 0L,
                    null, null, 0L, 0, false, 1, 0, null, $composer2, $dirty >> 3 & 0xe | 0x186000, 24576, 245546);
            m33 labelStyle = m33.a(NbType.INSTANCE.getSmall(), 0L, f31.F(10.5), null, null, 0L, 0L, null, null, 0,
                    16777213);
            s23.b(label, null, c.getMuted_0d7_KjU(), 0L, null, null, 0L, null, null, 0L, 0, false, 1, 0, labelStyle,
                    $composer2, $dirty & 0xe, 24576, 114682);
            $composer2.p(true);
            // The arrow goes top-start when an action icon occupies the other side, and to n2.X
            // otherwise.
            jl arrowAlignment = icon2 != null ? topStart : n2.X;
            um boxScope = um.a;
            String sortDir = desc2;
            // The arrow pops in and out with hasDesc. It captures desc2 as sortDir, so its
            // direction reflects the same text that set the highlight.
            rr1.d(hasDesc, rr1.P(boxScope.a(modifierCompanion, arrowAlignment), 6.0F, 0.0F, 2), motion.popIn(),
                    motion.popOut(), null,
                    gl1.z(-38524523, (ts0) (visibilityScope, arrowComposer, arrowChanged) -> drawSortArrow(sortDir, c,
                    (de) visibilityScope, (j50) arrowComposer, (Integer) arrowChanged), $composer2), $composer2,
                    196608, 16);
            // The action button needs both an icon and onClick; if either is missing, nothing is
            // drawn on the right.
            if (icon2 != null && onClick2 != null) {
                $composer2.b0(59617579);
                boolean enabled;
                // The button is enabled when sorted or descending is true. With the defaults
                // (sorted false, descending true) it is enabled.
                if (!descending && !sorted) {
                    enabled = false;
                } else {
                    enabled = true;
                }
                lo1 arrowClickableModifier = rr1.s(j61.h(fl1.k(iq2.h(rr1.R(boxScope.a(modifierCompanion, n2.a0), 0.0F,
                        0.0F, 4.0F, 0.0F, 11), 30.0F), yf2.a), sorted ? c.getAccentSoft_0d7_KjU() : a10.j,
                        rectangleShape), enabled, arrowLabel2, onClick2, 12);
                em1 arrowMeasurePolicy = pm.c(n2.Z, false);
                int arrowKeyHash = Long.hashCode($composer2.T);
                o32 arrowLocals = $composer2.l();
                lo1 arrowModifierV = j7.Y($composer2, arrowClickableModifier);
                $composer2.e0();
                if ($composer2.S) {
                    $composer2.k(factory);
                } else {
                    $composer2.n0();
                }
                l51.y($composer2, setMeasurePolicy, arrowMeasurePolicy);
                l51.y($composer2, setCompositionLocals, arrowLocals);
                o80.r(arrowKeyHash, $composer2, setCompositeKeyHash, $composer2, setCompositeHash);
                l51.y($composer2, setModifier, arrowModifierV);
                // The content switches on sorted using the pop transition, so flipping sorted
                // animates between the two icon states under the label "statact".
                Boolean sortedState = sorted;
                Object local = $composer2.P();
                if (local == i50.a) {
                    local = (es0) transitionScope -> createPopTransition((qd) transitionScope);
                    $composer2.k0(local);
                }
                es0 transitionSpec = (es0) local;
                i11 actionIcon = icon2;
                boolean actionEnabled = enabled;
                String actionLabel = arrowLabel2;
                wl1.b(sortedState, null, transitionSpec, null, "statact", null,
                        gl1.z(-234752951,
                        (us0) (ctx, isUp, composable, $changed1) -> Stat_Lb_0hxI$lambda$1$2$1(actionIcon, c,
                        actionEnabled, actionLabel, (od) ctx, (Boolean) isUp, (j50) composable, (Integer) $changed1),
                        $composer2), $composer2, $dirty >> 21 & 0xe | 0x186180, 42);
                $composer2.p(true);
                $composer2.p(false);
            } else {
                $composer2.b0(60488245);
                $composer2.p(false);
            }
            $composer2.p(true);
        } else {
            $composer2.V();
            onClick2 = onClick;
            onArrowToggle2 = onArrowToggle;
        }
        i11 icon3 = icon2;
        nb2 endRestartGroup = $composer2.t();
        if (endRestartGroup != null) {
            String desc3 = desc2;
            String arrowLabel3 = arrowLabel2;
            boolean sorted2 = sorted;
            boolean descending2 = descending;
            cs0 onClick3 = onClick2;
            cs0 onArrowToggle3 = onArrowToggle2;
            endRestartGroup.d = (restartComposer, force) -> Stat_Lb_0hxI$lambda$2(label, value, color, modifier, desc3,
                    icon3, arrowLabel3, sorted2, descending2, onClick3, onArrowToggle3, changed, changed1, $default,
                    (j50) restartComposer, (Integer) force);
        }
    }

    private static final long statBackground(st2 st) {
        // Unwraps the animated background state into the raw colour value used for the cell fill.
        return ((a10) st.getValue()).a;
    }

    private static final m83 drawSortArrow(String dir, NbColors $c, de $this$AnimatedVisibility, j50 $composer,
            int $changed) {
        $this$AnimatedVisibility.getClass();
        boolean shouldRun = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        wt0 $composer2 = (wt0) $composer;
        if ($composer2.S(forceFlag, shouldRun)) {
            // Exactly "desc" draws a down arrow; any other non-empty direction, including "asc",
            // draws an up arrow.
            s23.b(k61.k(dir, "desc") ? "\u2193" : "\u2191", null, $c.getAccentInk_0d7_KjU(), f31.G(10), hr0.Y, null,
                    0L, null, null, 0L, 0, false, 0, 0, null, $composer2, 1597440, 0, 262058);
        } else {
            $composer2.V();
        }
        return m83.a;
    }

    private static final f70 createPopTransition(qd $this$AnimatedContent) {
        $this$AnimatedContent.getClass();
        Motion motion = Motion.INSTANCE;
        // Pairs the shared popIn and popOut motions as the enter and exit of the action icon swap.
        return new f70(motion.popIn(), motion.popOut());
    }

    private static final m83 Stat_Lb_0hxI$lambda$1$2$1(i11 icon, NbColors c, boolean enabled, String arrowLabel,
            od ctx, boolean isUp, j50 composable, int $changed1) {
        ctx.getClass();
        if (($changed1 & 0x30) == 0) {
            $changed1 |= ((wt0) composable).g(isUp) ? 32 : 16;
        }
        boolean shouldRun = ($changed1 & 0x91) != 144;
        int forceFlag = $changed1 & 1;
        wt0 composer = (wt0) composable;
        if (composer.S(forceFlag, shouldRun)) {
            // When sorted is true the close icon replaces the caller's icon and is always tinted
            // accentInk. Otherwise the caller's icon uses accentInk when enabled and muted at 0.5
            // when disabled.
            i11 shownIcon = isUp ? NbIcons.INSTANCE.getClose() : icon;
            long tint = isUp || enabled ? c.getAccentInk_0d7_KjU() : a10.b(0.5F, c.getMuted_0d7_KjU());
            wz0.a(shownIcon, arrowLabel, iq2.h(io1.a, 16.0F), tint, composer, 384, 0);
        } else {
            composer.V();
        }
        return m83.a;
    }

    private static final m83 Stat_Lb_0hxI$lambda$2(String label, String value, long color, lo1 modifier, String desc,
            i11 icon, String arrowLabel, boolean sorted, boolean descending, cs0 onClick, cs0 onArrowToggle,
            int changed, int changed1, int $default, j50 $composer, int force) {
        // Restarts the stat cell with the resolved optional values and the original $default mask,
        // forcing bit 0 of changed.
        Stat_Lb_0hxI(label, value, color, modifier, desc, icon, arrowLabel, sorted, descending, onClick,
                onArrowToggle, $composer, r21.D(changed | 1), r21.D(changed1), $default);
        return m83.a;
    }

    /** Widens the child by {@code overlap} on each side while keeping the parent's width. */
    private static final lo1 bleed(lo1 modifier, float overlap) {
        // The layout lambda measures the child wider than allowed and then places it shifted left,
        // so the child overflows evenly on both sides.
        return j61.C(modifier, (receiver, measurable, constraints) -> bleed$lambda$0(overlap, (gm1) receiver,
                (zl1) measurable, (t60) constraints));
    }

    private static final fm1 bleed$lambda$0(float overlap, gm1 receiver, zl1 measurable, t60 constraints) {
        receiver.getClass();
        measurable.getClass();
        // For example, if receiver.V turns 16 into 32, the child is measured at parent width + 64
        // (1000 becomes 1064), the layout still reports 1000 wide and the child's height, and the
        // child is placed at x = -32.
        int doubleOverlapPx = receiver.V(overlap) * 2;
        int paddedWidth = t60.h(constraints.a) + doubleOverlapPx;
        a52 child = measurable.e(t60.a(constraints.a, paddedWidth, paddedWidth, 0, 0, 12));
        int width = t60.h(constraints.a);
        int height = child.U;
        es0 placement = (es0) placementScope -> bleed$lambda$0$0(child, doubleOverlapPx, (z42) placementScope);
        return receiver.q0(width, height, ik0.i, placement);
    }

    private static final m83 bleed$lambda$0$0(a52 child, int doubleOverlapPx, z42 placementScope) {
        placementScope.getClass();
        // Shifting by half the doubled overlap centres the wider child over the reported width.
        placementScope.g(child, -doubleOverlapPx / 2, 0, 0.0F);
        return m83.a;
    }

    public static final int groupStartPage(int groupCount, int selectedIdx) {
        // mid is max(groupCount, 1) × 1000, a multiple of the group count, so adding the clamped
        // index keeps floorMod equal to that index. For example, 3 groups with selectedIdx 5 clamp
        // to 2 and give 3002, which GroupCard maps back to group 2. With 0 groups the result is
        // 1000.
        int mid = (groupCount < 1 ? 1 : groupCount) * (GROUP_LOOPS / 2);
        int lastIndex = groupCount - 1;
        return y51.n(selectedIdx, 0, lastIndex < 0 ? 0 : lastIndex) + mid;
    }

    public static final long latencyColor(Integer ms, j50 $composer, int $changed) {
        NbColors c = Nb.INSTANCE.getC($composer, 6);
        // A null latency is muted, under 150 is good, 150 to 299 is mid, and 300 or more is slow.
        // For example, 149 is good, 150 is mid and 300 is slow.
        return ms == null ? c.getMuted_0d7_KjU()
                : ms.intValue() < 150 ? c.getGood_0d7_KjU()
                : ms.intValue() < 300 ? c.getMid_0d7_KjU() : c.getSlow_0d7_KjU();
    }
}
