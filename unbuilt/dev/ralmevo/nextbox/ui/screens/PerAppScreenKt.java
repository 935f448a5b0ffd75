/*
 * Builds the per-app routing screen from three Prefs flows (route scope, per-app mode and the
 * selected package set), which PerAppScreen collects as state and folds into one index from 0 to
 * 2. That index, the colors and the set state are handed to composable lambdas for the top bar and
 * the body, which choose the explanatory text, the selection counter, the app chooser and the
 * preset card. User choices go back through remembered callbacks: applyRouteModeIndex maps a
 * segment index onto the scope and mode prefs, and the set writers replace the whole per-app list.
 * PerAppScreen also installs a disposable effect keyed on a constant, and createBoxReloader
 * supplies a handle that reloads a running Box when disposed.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.data.Prefs;
import dev.ralmevo.nextbox.ui.ComponentsKt;
import dev.ralmevo.nextbox.ui.I18nKt;
import dev.ralmevo.nextbox.ui.Motion;
import dev.ralmevo.nextbox.ui.NbIcons;
import dev.ralmevo.nextbox.ui.ScaffoldKt;
import dev.ralmevo.nextbox.ui.theme.Nb;
import dev.ralmevo.nextbox.ui.theme.NbColors;
import dev.ralmevo.nextbox.ui.theme.NbType;

import java.util.List;
import java.util.Set;

import unnamed.AlignmentHolder;
import unnamed.AnimatedState;
import unnamed.AppChooserLambda;
import unnamed.BoxMeasure;
import unnamed.BrushHolder;
import unnamed.Callback;
import unnamed.CallbackLambda;
import unnamed.ChooserConfig;
import unnamed.CollectedState;
import unnamed.ComposableLambdas;
import unnamed.ContentScope;
import unnamed.DisposeHandle;
import unnamed.DisposeScope;
import unnamed.Effects;
import unnamed.EmptyMarker;
import unnamed.IndexedAction;
import unnamed.ItemScope;
import unnamed.LambdaContent;
import unnamed.ListUtils;
import unnamed.LocalsMap;
import unnamed.MarkerObject;
import unnamed.MeasurePolicy2;
import unnamed.Modifier2;
import unnamed.ModifierCompanion;
import unnamed.ModifierMaterializer;
import unnamed.NodeFactory;
import unnamed.NodeKeys;
import unnamed.ObjectsUtil;
import unnamed.PaddingHelper;
import unnamed.PresetContentLambda;
import unnamed.RebuildLambda;
import unnamed.ScopeSlotContent;
import unnamed.ScopeTopBarContent;
import unnamed.ScopeUpdate;
import unnamed.ScreenRouter;
import unnamed.SpacedArrangement;
import unnamed.StateFlows;
import unnamed.StaticKeys;
import unnamed.TabLambda;
import unnamed.TextAppearance;
import unnamed.TextRenderer;
import unnamed.TopBarScope;
import unnamed.UiComposer;
import unnamed.UiComposerImpl;
import unnamed.UnitResult;
import unnamed.UsageContinuation;
import unnamed.ValueCallback;
import unnamed.WeightModifier;

public final class PerAppScreenKt {
    /**
     * Entry composable; m carries the caller's change bits for onBack, and the same m is replayed
     * by the restart block so the screen can be re-run on its own.
     */
    public static final void PerAppScreen(final Callback onBack, UiComposer s, final int m) {
        onBack.getClass();
        UiComposerImpl current = (UiComposerImpl) s;
        current.startRestartGroup(2057374790);
        int dirty = m;
        // When the caller left bits 1-2 unset, the change state of onBack is worked out here: 4 if
        // the instance changed, 2 if it is the same.
        if ((m & 6) == 0) {
            dirty |= current.changedInstance(onBack) ? 4 : 2;
        }
        // The body runs unless the flags say onBack is known unchanged (low bits 2) and no forced
        // run is requested through bit 0; otherwise the group is skipped whole.
        if (current.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            NbColors c = Nb.INSTANCE.getC(current, 6);
            Prefs prefs = Prefs.INSTANCE;
            // Each pref flow is collected as state, so a change to any of the three prefs re-runs
            // this function with a fresh index.
            final CollectedState scopeState = StateFlows.collectAsState(prefs.getRouteScope(), current);
            CollectedState modeState = StateFlows.collectAsState(prefs.getPerAppMode(), current);
            CollectedState listState = StateFlows.collectAsState(prefs.getPerAppList(), current);
            // The effect callback is created once and kept in the slot table; later runs reuse the
            // same instance instead of allocating a new one.
            Object remembered = current.rememberedValue();
            if (remembered == EmptyMarker.EMPTY) {
                remembered = new IndexedAction(29);
                current.updateRememberedValue(remembered);
            }
            // Keying on the constant UnitResult.INSTANCE means the effect is started once when the
            // screen enters and disposed only when it leaves, not on every state change.
            Effects.disposableEffect(UnitResult.INSTANCE, (ValueCallback) remembered, current);
            // 0 = all apps, 1 = only the selected apps, 2 = all apps except the selected ones
            final int index = ObjectsUtil.areEqual(routeScopeOf(scopeState), "apps") ? ObjectsUtil.areEqual(perAppModeOf(modeState), "exclude") ? 2 : 1 : 0;
            // The top bar lambda and the body lambda get the same index, colors and set state; the
            // trailing 0 and 1 given to ScopeSlotContent here and in the top bar pick which of its
            // two contents is built.
            ScaffoldKt.GlassScreen(ComposableLambdas.remember(-1750044135, new ScopeTopBarContent(onBack, index, c, listState), current), null, false, ComposableLambdas.remember(-1609347377, new ScopeSlotContent(index, c, listState, 0), current), current, 3078, 6);
        } else {
            current.skipToGroupEnd();
        }
        // A non-null scope means the group can be restarted; the update block re-enters
        // PerAppScreen with the original m and onBack.
        ScopeUpdate v = current.endRestartGroup();
        if (v != null) {
            v.updateBlock = new RebuildLambda(m, 2, onBack);
        }
    }

    /**
     * Unchecked cast of the collected value; a non-String value would throw ClassCastException on
     * read.
     */
    private static final String routeScopeOf(AnimatedState animatedState) {
        return (String) animatedState.getValue();
    }

    private static final String perAppModeOf(AnimatedState animatedState) {
        return (String) animatedState.getValue();
    }

    /**
     * The set is the whole stored selection; callers read its size or pass it on, never change it
     * here.
     */
    private static final Set<String> perAppListOf(AnimatedState animatedState) {
        return (Set) animatedState.getValue();
    }

    /**
     * A DisposeScope callback: the returned handle does nothing until disposed, then asks Box to
     * reload if it is running.
     */
    private static final DisposeHandle createBoxReloader(DisposeScope disposeScope) {
        disposeScope.getClass();
        return new BoxReloadOnDispose();
    }

    private static final UnitResult scopeTopBarContent(final Callback onBack, final int index, final NbColors c, final AnimatedState listState, TopBarScope topBarScope, UiComposer s, final int m) {
        topBarScope.getClass();
        UiComposerImpl composer = (UiComposerImpl) s;
        // Bits 16 and 1 decide skipping: with the params flagged unchanged (m & 17 == 16) the top
        // bar is not rebuilt.
        if (composer.shouldExecute(m & 1, (m & 17) != 16)) {
            // Title, back icon lambda wrapping onBack, and an actions slot that reuses
            // ScopeSlotContent in variant 1 with the same index, colors and set.
            ComponentsKt.TopBar(I18nKt.T("代理范围"), null, ComposableLambdas.remember(1128631654, new CallbackLambda(5, onBack), composer), null, null, ComposableLambdas.remember(1509853521, new ScopeSlotContent(index, c, listState, 1), composer), composer, 196992, 26);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitResult.INSTANCE;
    }

    private static final UnitResult backIconContent(Callback callback, UiComposer s, int m) {
        UiComposerImpl composer = (UiComposerImpl) s;
        if (composer.shouldExecute(m & 1, (m & 3) != 2)) {
            // Back icon with its localized label; callback is passed straight to BarIcon as the
            // icon's action.
            ComponentsKt.BarIcon_ww6aTOc(NbIcons.INSTANCE.getBack(), I18nKt.T("返回"), callback, 0L, composer, 0, 8);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitResult.INSTANCE;
    }

    private static final UnitResult packageActions(final int index, final NbColors c, final AnimatedState listState, final WeightModifier weightModifier, UiComposer s, final int m) {
        weightModifier.getClass();
        int i = m;
        // Same change-bit check as PerAppScreen, here for the weight modifier the row receives.
        if ((m & 6) == 0) {
            i |= ((UiComposerImpl) s).changed(weightModifier) ? 4 : 2;
        }
        UiComposerImpl composer = (UiComposerImpl) s;
        if (composer.shouldExecute(i & 1, (i & 19) != 18)) {
            // Each branch opens a replace group with its own key so the composer can tell the
            // counter-present and counter-absent shapes apart; the single end(false) after the if
            // closes whichever was opened.
            if (index != 0) {
                composer.startReplaceGroup(-1146212640);
                // The counter shows the size of the current set, e.g. a set of 3 packages formats
                // as the selected-count text with 3; it is hidden in "all apps" mode (index 0).
                String s2 = I18nKt.T("已选 %d 个", Integer.valueOf(perAppListOf(listState).size()));
                TextAppearance small = NbType.INSTANCE.getSmall();
                long muted_0d7_KjU = c.getMuted_0d7_KjU();
                TextRenderer.render(s2, PaddingHelper.paddingEdges(ModifierCompanion.INSTANCE, 0.0f, 0.0f, 4.0f, 0.0f, 11), muted_0d7_KjU, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, small, composer, 48, 0, 131064);
            } else {
                composer.startReplaceGroup(-1146104047);
            }
            composer.end(false);
            Set<String> perAppListOf = perAppListOf(listState);
            Object remembered = composer.rememberedValue();
            if (remembered == EmptyMarker.EMPTY) {
                remembered = new IndexedAction(25);
                composer.updateRememberedValue(remembered);
            }
            // i & 14 forwards the weight modifier's change bits to PackageClipActions; the
            // remembered callback is built once per slot.
            PackageClipKt.PackageClipActions(weightModifier, perAppListOf, (ValueCallback) remembered, composer, i & 14 | 384);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitResult.INSTANCE;
    }

    /**
     * Replaces the stored per-app list with the given set; a null set throws on getClass before
     * Prefs is touched.
     */
    private static final UnitResult savePerAppList(Set<String> set) {
        set.getClass();
        Prefs.INSTANCE.setPerAppList(set);
        return UnitResult.INSTANCE;
    }

    /**
     * Body of the app chooser section; the chooser always shows the current set, whatever the
     * mode.
     */
    private static final UnitResult appChooserContent(int index, NbColors c, final AnimatedState listState, final ChooserConfig chooserConfig, UiComposer s, final int m) {
        chooserConfig.getClass();
        int i = m;
        if ((m & 6) == 0) {
            i |= ((UiComposerImpl) s).changed(chooserConfig) ? 4 : 2;
        }
        UiComposerImpl composer = (UiComposerImpl) s;
        if (composer.shouldExecute(i & 1, (i & 19) != 18)) {
            Set<String> perAppListOf = perAppListOf(listState);
            Object remembered = composer.rememberedValue();
            MarkerObject empty = EmptyMarker.EMPTY;
            if (remembered == empty) {
                remembered = new IndexedAction(26);
                composer.updateRememberedValue(remembered);
            }
            // The chooser's top padding is the config's padding plus 4, e.g. 56 becomes 60.
            float topPadding = chooserConfig.topPadding() + 4.0f;
            // Non-short-circuit | makes all three changed calls run every time, so each one
            // records its value in order even when an earlier one already reports a change.
            boolean invalid = composer.changedInt(index) | composer.changed(c) | composer.changed(listState);
            Object chooserAction = composer.rememberedValue();
            // The chooser callback is rebuilt only when index, colors or set state changed, or on
            // first run; otherwise the cached AppChooserLambda is reused.
            if (invalid || chooserAction == empty) {
                chooserAction = new AppChooserLambda(index, c, listState);
                composer.updateRememberedValue(chooserAction);
            }
            // index != 0 is passed as a flag, so in "all apps" mode (index 0) it is false and true
            // in both per-app modes.
            AppsKt.AppChooser___WMjBM(perAppListOf, (ValueCallback) remembered, null, topPadding, false, null, index != 0, null, (ValueCallback) chooserAction, composer, 48, 180);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitResult.INSTANCE;
    }

    /**
     * Same write as savePerAppList: the whole per-app list is replaced by the set.
     */
    private static final UnitResult persistAppListSet(Set<String> set) {
        set.getClass();
        Prefs.INSTANCE.setPerAppList(set);
        return UnitResult.INSTANCE;
    }

    /**
     * Adds two lazy-list items with stable keys "mode" and "presets"; the keys let the list keep
     * each item's state when the other changes.
     */
    private static final UnitResult sectionTabsContent(int index, NbColors c, AnimatedState listState, UsageContinuation usageContinuation) {
        usageContinuation.getClass();
        // TabLambda variant 0 gets the index and colors; variant 1 gets the index and the set
        // state.
        UsageContinuation.item(usageContinuation, "mode", new LambdaContent(-350677813, new TabLambda(index, c, 0), true));
        UsageContinuation.item(usageContinuation, "presets", new LambdaContent(-771698828, new TabLambda(index, listState, 1), true));
        return UnitResult.INSTANCE;
    }

    private static final UnitResult modeSelectorContent(final int index, NbColors c, ContentScope contentScope, UiComposer s, final int m) {
        contentScope.getClass();
        UiComposerImpl composer = (UiComposerImpl) s;
        if (composer.shouldExecute(m & 1, (m & 17) != 16)) {
            // Children are stacked with spacing 8; the bottom edge argument of 10 pads the group
            // below.
            SpacedArrangement arrangement = new SpacedArrangement(8.0f, true, new BrushHolder(0));
            ModifierCompanion modifier = ModifierCompanion.INSTANCE;
            Modifier2 paddedModifier = PaddingHelper.paddingEdges(modifier, 0.0f, 0.0f, 0.0f, 10.0f, 7);
            MeasurePolicy2 measurePolicy = BoxMeasure.measurePolicy(arrangement, AlignmentHolder.defaultAlignment, composer, 6);
            int hashCode = Long.hashCode(composer.compoundKeyHash);
            LocalsMap locals = composer.currentLocalMap();
            Modifier2 materializedModifier = ModifierMaterializer.materialize(composer, paddedModifier);
            NodeFactory factory = NodeKeys.CONSTRUCTOR;
            // The layout node is built by hand: reuse the existing node unless inserting, then set
            // measure policy, locals, key hash, apply hook and modifier in that fixed order before
            // any child is emitted.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            StaticKeys.set(composer, NodeKeys.SET_MEASURE_POLICY, measurePolicy);
            StaticKeys.set(composer, NodeKeys.SET_LOCALS, locals);
            Integer keyHash = hashCode;
            StaticKeys.set(composer, NodeKeys.SET_KEY_HASH, keyHash);
            StaticKeys.apply(composer, NodeKeys.APPLY_HOOK);
            StaticKeys.set(composer, NodeKeys.SET_MODIFIER, materializedModifier);
            // The three option labels follow the index order used by PerAppScreen and
            // applyRouteModeIndex, so segment position equals index.
            List options = ListUtils.listOf(I18nKt.T("所有应用"), I18nKt.T("只代理选中的"), I18nKt.T("排除选中的"));
            Object remembered = composer.rememberedValue();
            if (remembered == EmptyMarker.EMPTY) {
                remembered = new IndexedAction(27);
                composer.updateRememberedValue(remembered);
            }
            // The selected segment is the current index; the remembered callback is created once
            // per slot.
            ComponentsKt.Segmented_FJfuzF0(options, index, (ValueCallback) remembered, null, 0.0f, composer, 384, 24);
            // Text choice: 0 gives the all-apps text, 2 the exclude text, and any other value (in
            // practice 1) the only-selected text.
            String T = index != 0 ? index != 2 ? I18nKt.T("只有选中的应用经过 VPN，其他应用直接联网。") : I18nKt.T("选中的应用直接联网，其余应用（包括以后安装的）经过 VPN。适合排除银行、支付类应用。") : I18nKt.T("所有应用经过 VPN，按路由模式和分流规则决定出口。下方已选的应用会保留，切换范围后生效。");
            TextAppearance small = NbType.INSTANCE.getSmall();
            long muted_0d7_KjU = c.getMuted_0d7_KjU();
            TextRenderer.render(T, PaddingHelper.paddingAxes(modifier, 4.0f, 0.0f, 2), muted_0d7_KjU, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, small, composer, 48, 0, 131064);
            // end(true) closes the node opened by startReusableNode, after both children are
            // added.
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitResult.INSTANCE;
    }

    /**
     * Inverse of the index in PerAppScreen: 0 writes scope "global" and leaves the stored mode as
     * it was, so the old per-app mode comes back when the scope is switched back; 1 writes "apps"
     * plus "include".
     */
    private static final UnitResult applyRouteModeIndex(int i) {
        if (i != 0) {
            // Any value other than 0 or 1, not just 2, falls into exclude mode.
            if (i != 1) {
                Prefs prefs = Prefs.INSTANCE;
                prefs.setRouteScope("apps");
                prefs.setPerAppMode("exclude");
            } else {
                Prefs prefs2 = Prefs.INSTANCE;
                prefs2.setRouteScope("apps");
                prefs2.setPerAppMode("include");
            }
        } else {
            Prefs.INSTANCE.setRouteScope("global");
        }
        return UnitResult.INSTANCE;
    }

    private static final UnitResult presetSectionContent(int index, final AnimatedState listState, ContentScope contentScope, UiComposer s, final int m) {
        contentScope.getClass();
        UiComposerImpl composer = (UiComposerImpl) s;
        if (composer.shouldExecute(m & 1, (m & 17) != 16)) {
            // The preset card is only visible in exclude mode (index 2); switching modes animates
            // it in with reveal and out with conceal.
            boolean visible = index == 2;
            Motion motion = Motion.INSTANCE;
            PaddingHelper.animatedVisibility(visible, null, motion.reveal(), motion.conceal(), null, ComposableLambdas.remember(-1482745444, new PresetContentLambda(listState, 1), composer), composer, 196608, 18);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitResult.INSTANCE;
    }

    /**
     * Shows the preset card over the current set; its callback is created once per slot and
     * reused.
     */
    private static final UnitResult presetCardContent(AnimatedState animatedState, ItemScope itemScope, UiComposer s, int m) {
        itemScope.getClass();
        if (((UiComposerImpl) s).shouldExecute(m & 1, (m & 17) != 16)) {
            Set<String> perAppListOf = perAppListOf(animatedState);
            Object remembered = ((UiComposerImpl) s).rememberedValue();
            if (remembered == EmptyMarker.EMPTY) {
                remembered = new IndexedAction(28);
                ((UiComposerImpl) s).updateRememberedValue(remembered);
            }
            AppPresetsKt.AppPresetCard(perAppListOf, (ValueCallback) remembered, (UiComposerImpl) s, 48);
        } else {
            ((UiComposerImpl) s).skipToGroupEnd();
        }
        return UnitResult.INSTANCE;
    }

    /**
     * Third identical writer: the set given by the preset card replaces the stored list.
     */
    private static final UnitResult savePresetAppList(Set<String> set) {
        set.getClass();
        Prefs.INSTANCE.setPerAppList(set);
        return UnitResult.INSTANCE;
    }

    /**
     * Restart entry: bit 0 is ORed into the saved flags before updateFlags, the same bit
     * shouldExecute receives as its first argument.
     */
    private static final UnitResult rebuildScreenContent(int i, Callback callback, UiComposer s, int m) {
        PerAppScreen(callback, s, ScreenRouter.updateFlags(i | 1));
        return UnitResult.INSTANCE;
    }

    /**
     * The public methods below forward their arguments unchanged to the private ones;
     * appListContent reaches packageActions, and persistApps, persistAppList and savePresetApps
     * all end in Prefs.setPerAppList.
     */
    public static UnitResult backIcon(Callback callback, UiComposer composer, int i) {
        return backIconContent(callback, composer, i);
    }

    public static UnitResult scopeTopBar(Callback callback, int i, NbColors c, AnimatedState animatedState, TopBarScope topBarScope, UiComposer composer, int i2) {
        return scopeTopBarContent(callback, i, c, animatedState, topBarScope, composer, i2);
    }

    public static UnitResult persistApps(Set set) {
        return persistAppListSet(set);
    }

    public static UnitResult modeSelector(int i, NbColors c, ContentScope contentScope, UiComposer composer, int i2) {
        return modeSelectorContent(i, c, contentScope, composer, i2);
    }

    public static UnitResult presetCard(AnimatedState animatedState, ItemScope itemScope, UiComposer composer, int i) {
        return presetCardContent(animatedState, itemScope, composer, i);
    }

    public static UnitResult presetSection(int i, AnimatedState animatedState, ContentScope contentScope, UiComposer composer, int i2) {
        return presetSectionContent(i, animatedState, contentScope, composer, i2);
    }

    public static UnitResult rebuildScreen(int i, Callback callback, UiComposer composer, int i2) {
        return rebuildScreenContent(i, callback, composer, i2);
    }

    public static UnitResult persistAppList(Set set) {
        return savePerAppList(set);
    }

    public static UnitResult sectionTabs(int i, NbColors c, AnimatedState animatedState, UsageContinuation usageContinuation) {
        return sectionTabsContent(i, c, animatedState, usageContinuation);
    }

    public static UnitResult applyRouteMode(int i) {
        return applyRouteModeIndex(i);
    }

    public static UnitResult appListContent(int i, NbColors c, AnimatedState animatedState, WeightModifier weightModifier, UiComposer composer, int i2) {
        return packageActions(i, c, animatedState, weightModifier, composer, i2);
    }

    public static UnitResult savePresetApps(Set set) {
        return savePresetAppList(set);
    }

    public static UnitResult appChooser(int i, NbColors c, AnimatedState animatedState, ChooserConfig chooserConfig, UiComposer composer, int i2) {
        return appChooserContent(i, c, animatedState, chooserConfig, composer, i2);
    }

    public static DisposeHandle boxReloadOnDispose(DisposeScope disposeScope) {
        return createBoxReloader(disposeScope);
    }
}
