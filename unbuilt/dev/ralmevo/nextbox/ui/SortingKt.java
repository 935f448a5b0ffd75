/*
 * Draws one sort chip: a clickable, rounded row 36 units high. While a direction is active, its
 * background turns accent-soft and its icon and text take the accent ink. The icon comes from
 * Sorting.icon, and text appears only when label is non-null. Parameter changes are packed into a
 * bitmask so the composer can skip the body, and a restart callback is registered so the chip can
 * be rerun with the same arguments.
 */
package dev.ralmevo.nextbox.ui;

import dev.ralmevo.nextbox.ui.theme.Nb;
import dev.ralmevo.nextbox.ui.theme.NbColors;

import unnamed.Color2;
import unnamed.NodeKeys;
import unnamed.NodeFactory;
import unnamed.LayoutNodeHolder;
import unnamed.ShapeDefaults;
import unnamed.Callback;
import unnamed.LayoutPolicy;
import unnamed.TextUnits;
import unnamed.MeasurePolicy;
import unnamed.Modifier;
import unnamed.FontWeight;
import unnamed.ImageVector;
import unnamed.ModifierCompanion;
import unnamed.EmptyModifier;
import unnamed.SizeModifiers;
import unnamed.Composable;
import unnamed.BorderModifier;
import unnamed.ModifierMaterializer;
import unnamed.BrushHolder;
import unnamed.SortChipRestart;
import unnamed.ComposerSetters;
import unnamed.Modifier2;
import unnamed.Unit;
import unnamed.AlignmentHolder;
import unnamed.ScopeUpdate;
import unnamed.ComposerState;
import unnamed.BorderStroke;
import unnamed.Bits;
import unnamed.PaddingHelper;
import unnamed.BasicText;
import unnamed.Composer;
import unnamed.IconButtonHelper;
import unnamed.PaddingHelper2;

public final class SortingKt {

    public static final void SortChip(final String dir, final String label, final String contentDesc, final Callback onClick, Modifier2 modifier, Composable composable2, final int i, final int i2) {
        Modifier2 modifier2;
        Composer composerV = (Composer) composable2;
        composerV.startRestartGroup(344077043);
        int i4 = i;
        // Each parameter owns a pair of bits in i4. When the caller supplied no change state, the
        // upper bit is set if the value changed and the lower one if it did not; for dir that
        // gives 4 or 2.
        if ((i & 6) == 0) {
            i4 |= composerV.changed(dir) ? 4 : 2;
        }
        if ((i & 48) == 0) {
            i4 |= composerV.changed(label) ? 32 : 16;
        }
        if ((i & 384) == 0) {
            i4 |= composerV.changed(contentDesc) ? 256 : 128;
        }
        if ((i & 3072) == 0) {
            i4 |= composerV.changedInstance(onClick) ? 2048 : 1024;
        }
        // Bit 16 of i2 means modifier was omitted, so both of its bits are set and the empty
        // modifier is substituted below.
        if ((i2 & 16) != 0) {
            i4 |= 24576;
        } else if ((i & 24576) == 0) {
            i4 |= composerV.changed(modifier) ? 16384 : 8192;
        }
        // 9363 masks bit 0 plus the lower "unchanged" bit of all five parameters. The body is
        // skipped only when all five read unchanged (giving 9362) and bit 0 is clear.
        if (composerV.shouldExecute(i4 & 1, (i4 & 9363) != 9362)) {
            EmptyModifier companion = EmptyModifier.INSTANCE;
            modifier2 = (i2 & 16) != 0 ? companion : modifier;
            NbColors c = Nb.INSTANCE.getC(composerV, 6);
            // A non-empty dir marks the chip as active, choosing accent colours over muted ones
            // for background, icon and text.
            boolean z = dir.length() > 0;
            // Horizontal padding is tighter when the chip shows only the icon.
            Modifier2 modifierH = PaddingHelper.padding(PaddingHelper.clickable(BorderModifier.background(Modifier.clip(SizeModifiers.height(modifier2, 36.0f), PaddingHelper2.roundedCornerShape(11.0f)), z ? c.getAccentSoft_0d7_KjU() : Color2.transparent, ShapeDefaults.rectangle), false, contentDesc, onClick, 13), label != null ? 10.0f : 9.0f, 0.0f, 2);
            ModifierCompanion modifierCompanion = AlignmentHolder.centerVertically;
            MeasurePolicy measurePolicyA = LayoutPolicy.rowMeasurePolicy(new BorderStroke(4.0f, true, new BrushHolder(0)), modifierCompanion, composerV, 54);
            int i5 = Long.hashCode(composerV.compoundKeyHash);
            ComposerState composerState = composerV.currentCompositionLocalMap();
            Modifier2 modifierM = ModifierMaterializer.materializeModifier(composerV, modifierH);
            LayoutNodeHolder.Companion.getClass();
            NodeFactory nodeFactory = NodeKeys.factory;
            // The node is created while inserting and reused otherwise. Its measure policy,
            // locals, key hash and modifier are then written in that order.
            composerV.startReusableNode();
            if (composerV.inserting) {
                composerV.createNode(nodeFactory);
            } else {
                composerV.useNode();
            }
            ComposerSetters.set(composerV, NodeKeys.setMeasurePolicy, measurePolicyA);
            ComposerSetters.set(composerV, NodeKeys.setLocalMap, composerState);
            ComposerSetters.set(composerV, NodeKeys.setKeyHash, Integer.valueOf(i5));
            ComposerSetters.apply(composerV, NodeKeys.nodeCallback);
            ComposerSetters.set(composerV, NodeKeys.setModifier, modifierM);
            ImageVector iconImageVectorIcon = Sorting.INSTANCE.icon(dir);
            long accentInk_0d7_KjU = z ? c.getAccentInk_0d7_KjU() : c.getMuted_0d7_KjU();
            // Shifting right by three moves contentDesc's change bits (128/256) into the
            // second-parameter slot (16/32) of the icon call.
            IconButtonHelper.icon(iconImageVectorIcon, contentDesc, SizeModifiers.size(companion, 18.0f), accentInk_0d7_KjU, composerV, ((i4 >> 3) & 112) | 384, 0);
            if (label != null) {
                // Each branch opens a replace group with its own key, and the shared end(false)
                // below closes whichever one was opened.
                composerV.startReplaceGroup(-494456663);
                // The same shift moves label's change bits (16/32) into the first-parameter slot
                // (2/4) of the text call.
                BasicText.text(label, null, z ? c.getAccentInk_0d7_KjU() : c.getMuted_0d7_KjU(), TextUnits.sp(13), z ? FontWeight.strong : FontWeight.regular, null, 0L, null, null, 0L, 0, false, 1, 0, null, composerV, ((i4 >> 3) & 14) | 24576, 24576, 245674);
            } else {
                composerV.startReplaceGroup(1851852939);
            }
            composerV.end(false);
            // Closes the row node opened by startReusableNode.
            composerV.end(true);
        } else {
            // When skipped, the caller's modifier is kept so the restart callback receives the
            // same argument back.
            composerV.skipToGroupEnd();
            modifier2 = modifier;
        }
        ScopeUpdate scopeUpdateT = composerV.endRestartGroup();
        // If a scope is returned, it gets a callback holding these arguments, including the
        // resolved modifier rather than the raw one.
        if (scopeUpdateT != null) {
            scopeUpdateT.block = new SortChipRestart(dir, label, contentDesc, onClick, modifier2, i, i2);
        }
    }

    private static final Unit SortChip$lambda$1(String dir, String label, String contentDesc, Callback onClick, Modifier2 modifier, int i, int i2, Composable composable, int changed) {
        // Bit 0 is set in the changed flags before rerunning, and those flags feed the first
        // argument of shouldExecute above.
        SortChip(dir, label, contentDesc, onClick, modifier, composable, Bits.updateChangedFlags(i | 1), i2);
        return Unit.INSTANCE;
    }

    // Entry point used by the recompose scope to run SortChip again.
    public static Unit restartSortChip(String dir, String label, String contentDesc, Callback onClick, Modifier2 modifier, int i, int i2, Composable composable, int changed) {
        return SortChip$lambda$1(dir, label, contentDesc, onClick, modifier, i, i2, composable, changed);
    }
}
