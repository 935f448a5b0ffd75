/*
 * Lays out a full-screen page with a header, a content area and an overlay. GlassScreen builds an
 * outer box holding a content box that serves as the backdrop source, then a header column whose
 * measured height goes into a remembered integer state, and finally the overlay. The content gets
 * top padding equal to that stored height and bottom padding from the bottom inset. Because the
 * state starts at 0 and is set from a size callback, the first pass pads with zero and later
 * passes use the measured height. The restart scope recorded at the end lets the composer rerun
 * GlassScreen with the same arguments.
 */
package dev.ralmevo.nextbox.ui;

import dev.ralmevo.nextbox.ui.theme.Nb;
import dev.ralmevo.nextbox.ui.theme.NbColors;

import unnamed.Alignments;
import unnamed.Backgrounds;
import unnamed.BiasAlign;
import unnamed.BoxLayouts;
import unnamed.BoxScopeImpl;
import unnamed.BrushFactory;
import unnamed.Callback1;
import unnamed.ColorValue;
import unnamed.ColumnPolicy;
import unnamed.ColumnScopeImpl;
import unnamed.Columns;
import unnamed.ComposeContext;
import unnamed.ComposeContextImpl;
import unnamed.DpValue;
import unnamed.EmptyMarkers;
import unnamed.FillModifier;
import unnamed.IntStateImpl;
import unnamed.IntStateRef;
import unnamed.Lambda3;
import unnamed.LayoutPolicy;
import unnamed.Layouts;
import unnamed.ListUtils;
import unnamed.LocalMap;
import unnamed.NodeAction;
import unnamed.NodeConstructor;
import unnamed.NodeHelpers;
import unnamed.NodeSetters;
import unnamed.NodeUpdater;
import unnamed.OverlayLambda;
import unnamed.PackedSize;
import unnamed.PaddingFactory;
import unnamed.PixelDensity;
import unnamed.RestartScope;
import unnamed.RootModifier;
import unnamed.ScreenLambda;
import unnamed.SizeLambda;
import unnamed.SizeModifiers;
import unnamed.StateHelpers;
import unnamed.UiFunctions;
import unnamed.UiLocals;
import unnamed.UiModifier;
import unnamed.UiParts;
import unnamed.UnitValue;
import unnamed.Updaters;

public final class ScaffoldKt {
    /**
     * Page container: the content fills the screen as the backdrop source, a header bar
     * (glass or gradient background) sits on top and the overlay is drawn above both.
     * The content is padded by the measured header height and the bottom inset.
     */
    public static final void GlassScreen(Lambda3 header, OverlayLambda overlay, boolean glass, Lambda3 content,
            ComposeContext composer, int changed, int defaults) {
        ComposeContextImpl impl = (ComposeContextImpl) composer;
        // Opens the group that endRestartGroup closes; every path, the skip branch included,
        // reaches that call, so the groups stay balanced.
        impl.startRestartGroup(2103504518);
        int dirty;
        // Each parameter's bits in changed are used when the caller supplied them. Otherwise the
        // composer is asked whether the argument differs from last time, and the answer is folded
        // into dirty.
        if ((changed & 6) == 0) {
            dirty = (impl.changedInstance(header) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int overlayDefault = defaults & 2;
        OverlayLambda overlayValue;
        // Bit 2 of defaults marks overlay as omitted; the real default lambda is substituted only
        // inside the branch that runs the body.
        if (overlayDefault != 0) {
            dirty |= 0x30;
            overlayValue = overlay;
        } else if ((changed & 0x30) == 0) {
            overlayValue = overlay;
            dirty |= impl.changedInstance(overlay) ? 32 : 16;
        } else {
            overlayValue = overlay;
        }
        int glassDefault = defaults & 4;
        if (glassDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= impl.changed(glass) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= impl.changedInstance(content) ? 2048 : 1024;
        }
        // When nothing relevant has changed and the low bit is not set, the body is skipped and
        // the earlier output is kept.
        if (impl.shouldExecute(dirty & 1, (dirty & 0x493) != 1170)) {
            overlayValue = overlayDefault != 0
                    ? ComposableSingletons$ScaffoldKt.INSTANCE.getLambda$2101555481$NextBox_NextBox_2_4_4_release()
                    : overlayValue;
            if (glassDefault != 0) {
                // An omitted glass argument means false.
                glass = false;
            }
            NbColors colors = Nb.INSTANCE.getC(impl, 6);
            Backdrop backdrop = GlassKt.rememberBackdrop(impl, 0);
            PixelDensity density = (PixelDensity) impl.consume(UiLocals.DENSITY);
            // Header height in pixels, kept across recompositions and 0 until the header has been
            // measured.
            Object remembered = impl.rememberedValue();
            BrushFactory empty = EmptyMarkers.EMPTY;
            if (remembered == empty) {
                remembered = new IntStateImpl(0);
                impl.updateRememberedValue(remembered);
            }
            IntStateRef headerHeightState = (IntStateRef) remembered;
            // Converted to dp because the padding takes dp while the size callback reports pixels.
            float headerHeight = density.toDp(GlassScreen$lambda$1(headerHeightState));
            FillModifier fillMaxSize = SizeModifiers.FILL_MAX_SIZE;
            BiasAlign topStart = Alignments.TOP_START;

            // Outer box holding everything.
            LayoutPolicy outerPolicy = BoxLayouts.measurePolicy(topStart, false);
            int outerKeyHash = Long.hashCode(impl.compoundKeyHash);
            LocalMap outerLocals = impl.currentLocalMap();
            UiModifier outerModifier = UiParts.materializeModifier(impl, fillMaxSize);
            NodeConstructor constructor = NodeSetters.CONSTRUCTOR;
            // Every layout node goes through the same steps: reuse or create the node, then set
            // the measure policy, locals, key hash and modifier. A matching impl.end(true) closes
            // it.
            impl.startReusableNode();
            if (impl.inserting) {
                impl.createNode(constructor);
            } else {
                impl.useNode();
            }
            NodeUpdater setMeasurePolicy = NodeSetters.SET_MEASURE_POLICY;
            Updaters.set(impl, setMeasurePolicy, outerPolicy);
            NodeUpdater setLocals = NodeSetters.SET_LOCALS;
            Updaters.set(impl, setLocals, outerLocals);
            Integer outerKey = outerKeyHash;
            NodeUpdater setKeyHash = NodeSetters.SET_KEY_HASH;
            Updaters.set(impl, setKeyHash, outerKey);
            NodeAction nodeCheck = NodeSetters.NODE_CHECK;
            Updaters.apply(impl, nodeCheck);
            NodeUpdater setModifier = NodeSetters.SET_MODIFIER;
            Updaters.set(impl, setModifier, outerModifier);

            // Content box, captured as the backdrop for the glass header.
            int backdropFlags = Backdrop.$stable << 3;
            int sourceFlags = backdropFlags | 6;
            // Registers the content box with backdrop, the same object that the header surface and
            // the overlay receive.
            UiModifier sourceModifier = GlassKt.backdropSource(fillMaxSize, backdrop, impl, sourceFlags);
            LayoutPolicy innerPolicy = BoxLayouts.measurePolicy(topStart, false);
            int innerKeyHash = Long.hashCode(impl.compoundKeyHash);
            LocalMap innerLocals = impl.currentLocalMap();
            UiModifier innerModifier = UiParts.materializeModifier(impl, sourceModifier);
            impl.startReusableNode();
            if (impl.inserting) {
                impl.createNode(constructor);
            } else {
                impl.useNode();
            }
            Updaters.set(impl, setMeasurePolicy, innerPolicy);
            Updaters.set(impl, setLocals, innerLocals);
            NodeHelpers.setKeyHash(innerKeyHash, impl, setKeyHash, impl, nodeCheck);
            Updaters.set(impl, setModifier, innerModifier);
            // The content starts below the header and ends above the bottom inset, which is read
            // from GlassKt's local.
            content.invoke(PaddingFactory.padding(headerHeight,
                    ((DpValue) impl.consume(GlassKt.getLocalBottomInset())).value, 5), impl, dirty >> 6 & 0x70);
            // The content box is closed before the header is emitted, so the header is a later
            // sibling in the outer box.
            impl.end(true);

            // Header bar, measured so the content can be padded below it.
            RootModifier root = RootModifier.INSTANCE;
            UiModifier fullWidth = SizeModifiers.fillMaxWidth(root, 1.0F);
            // The size listener is remembered once and writes into headerHeightState, so a change
            // in header size changes the padding on the next composition.
            Object sizeListener = impl.rememberedValue();
            if (sizeListener == empty) {
                sizeListener = new SizeLambda(headerHeightState, 4);
                impl.updateRememberedValue(sizeListener);
            }
            UiModifier measured = UiFunctions.onSizeChanged(fullWidth, (Callback1) sizeListener);
            UiModifier surface;
            // When glass is true the bar gets a vertical gradient from the card colour to the
            // background colour. Otherwise it gets the backdrop surface tinted with the background
            // colour at 0.5 alpha in the dark theme and 0.46 otherwise.
            if (glass) {
                impl.startReplaceGroup(317866597);
                impl.end(false);
                ColorValue[] gradient = new ColorValue[2];
                long card = colors.getCard_0d7_KjU();
                gradient[0] = new ColorValue(card);
                long bg = colors.getBg_0d7_KjU();
                gradient[1] = new ColorValue(bg);
                surface = Backgrounds.background(root, BrushFactory.verticalGradient(ListUtils.listOf(gradient)), 0.0F, 6);
            } else {
                impl.startReplaceGroup(318023798);
                long bg = colors.getBg_0d7_KjU();
                surface = GlassKt.glass_vdCE0B0(root, backdrop, 0.0F,
                        ColorValue.withAlpha(colors.getDark() ? 0.5F : 0.46F, bg), colors.getBg_0d7_KjU(), 26.0F,
                        0.0F, false, impl, backdropFlags | 0xdb0186, 0);
                impl.end(false);
            }
            // The size listener sits on the full-width bar, so the bar's height is what pads the
            // content.
            UiModifier shelf = measured.then(surface);
            ColumnPolicy columnPolicy = Columns.measurePolicy(Layouts.TOP, Alignments.START, impl, 0);
            int columnKeyHash = Long.hashCode(impl.compoundKeyHash);
            LocalMap columnLocals = impl.currentLocalMap();
            UiModifier columnModifier = UiParts.materializeModifier(impl, shelf);
            impl.startReusableNode();
            if (impl.inserting) {
                impl.createNode(constructor);
            } else {
                impl.useNode();
            }
            Updaters.set(impl, setMeasurePolicy, columnPolicy);
            Updaters.set(impl, setLocals, columnLocals);
            NodeHelpers.setKeyHash(columnKeyHash, impl, setKeyHash, impl, nodeCheck);
            Updaters.set(impl, setModifier, columnModifier);
            int shifted = dirty << 3;
            Integer headerFlags = 6 | shifted & 0x70;
            // The header is composed inside a column, so several header rows stack and all count
            // toward the measured height.
            header.invoke(ColumnScopeImpl.INSTANCE, impl, headerFlags);
            // A thin divider under the header appears only when LocalGlass is true and this
            // screen's glass flag is false; each branch opens its own replace group, and the
            // shared end below closes it.
            if ((Boolean) impl.consume(GlassKt.getLocalGlass()) && !glass) {
                impl.startReplaceGroup(384421368);
                UiParts.horizontalDivider(null, 0.5F, ColorValue.withAlpha(0.6F, colors.getLine_0d7_KjU()), impl, 48, 1);
            } else {
                impl.startReplaceGroup(384490560);
            }
            impl.end(false);
            // Closes the header column; the end(true) after the overlay closes the outer box.
            impl.end(true);
            Integer overlayFlags = sourceFlags | shifted & 0x380;
            // The overlay is emitted last in the outer box, after both content and header, and
            // receives the same backdrop.
            overlayValue.invoke(BoxScopeImpl.INSTANCE, backdrop, impl, overlayFlags);
            impl.end(true);
        } else {
            // Nothing changed, so the group's earlier output is kept.
            impl.skipToGroupEnd();
        }
        RestartScope scope = impl.endRestartGroup();
        if (scope != null) {
            // Stores the resolved overlay, while defaults still carries its original bits, so a
            // rerun after an omitted overlay picks the default lambda again.
            scope.updateScope = new ScreenLambda(header, overlayValue, glass, content, changed, defaults, 2);
        }
    }

    private static final int GlassScreen$lambda$1(IntStateRef headerHeight) {
        return ((IntStateImpl) headerHeight).getIntValue();
    }

    private static final void GlassScreen$lambda$2(IntStateRef headerHeight, int value) {
        ((IntStateImpl) headerHeight).setIntValue(value);
    }

    private static final UnitValue GlassScreen$lambda$4$1$0(IntStateRef headerHeight, PackedSize size) {
        // The low 32 bits of the packed size hold the height.
        GlassScreen$lambda$2(headerHeight, (int) (size.packed & 0xffffffffL));
        return UnitValue.INSTANCE;
    }

    private static final UnitValue GlassScreen$lambda$5(Lambda3 header, OverlayLambda overlay, boolean glass,
            Lambda3 content, int changed, int defaults, ComposeContext composer, int force) {
        // OR-ing 1 into changed sets the low bit that becomes shouldExecute's first argument on
        // the rerun.
        GlassScreen(header, overlay, glass, content, composer, StateHelpers.updateChangedFlags(changed | 1), defaults);
        return UnitValue.INSTANCE;
    }

    public static UnitValue rerunGlassScreen(Lambda3 header, OverlayLambda overlay, boolean glass, Lambda3 content,
            int changed, int defaults, ComposeContext composer, int force) {
        return GlassScreen$lambda$5(header, overlay, glass, content, changed, defaults, composer, force);
    }

    public static UnitValue storeHeaderHeight(IntStateRef headerHeight, PackedSize size) {
        return GlassScreen$lambda$4$1$0(headerHeight, size);
    }
}
