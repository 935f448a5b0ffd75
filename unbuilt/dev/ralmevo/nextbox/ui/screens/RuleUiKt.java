/*
 * Draws one target pill: a short text tag on a rounded background in colors chosen for the target.
 * TargetPill gets the colors from RuleUi.targetColors and the text from tagsOverride, or from
 * RuleUi.targetLabel when no override is given. Before it draws, it packs per-argument bits into
 * i4. After drawing, it stores a TargetPillRestartLambda with the same arguments, and
 * restartTargetPill calls TargetPill again through that path.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.data.PolicyView;
import dev.ralmevo.nextbox.ui.theme.Nb;

import java.util.List;

import unnamed.TargetPillRestartLambda;
import unnamed.a10;
import unnamed.ca0;
import unnamed.f31;
import unnamed.fl1;
import unnamed.hr0;
import unnamed.io1;
import unnamed.j50;
import unnamed.j61;
import unnamed.lo1;
import unnamed.m83;
import unnamed.n12;
import unnamed.nb2;
import unnamed.r21;
import unnamed.rr1;
import unnamed.s23;
import unnamed.wt0;
import unnamed.yf2;

public final class RuleUiKt {
    /**
     * Target pill: the target's label (or {@code tagsOverride} when given) on a rounded background
     * in the target's colors.
     */
    public static final void TargetPill(String label, List<PolicyView> targets, lo1 modifier, String tagsOverride, j50 composable, int i, int i2) {
        int i4;
        lo1 modifier2;
        String str;
        wt0 composerImplStartRestartGroup = (wt0) composable;
        composerImplStartRestartGroup.c0(-1073459013);
        // Each argument has its own bit slot in i: label 6, targets 48, modifier 384, tagsOverride
        // 3072. A slot the caller left at zero is filled with one of two codes, chosen by a check
        // on the composer. For label that gives 4 or 2.
        if ((i & 6) == 0) {
            i4 = (composerImplStartRestartGroup.f(label) ? 4 : 2) | i;
        } else {
            i4 = i;
        }
        if ((i & 48) == 0) {
            i4 |= ((i & 64) == 0 ? composerImplStartRestartGroup.f(targets) : composerImplStartRestartGroup.h(targets)) ? 32 : 16;
        }
        // Bits 4 and 8 of i2 mark modifier and tagsOverride as omitted. Their slots are then set
        // outright to 384 and 3072, and their defaults are put in below.
        if ((i2 & 4) != 0) {
            i4 |= 384;
            modifier2 = modifier;
        } else if ((i & 384) == 0) {
            modifier2 = modifier;
            i4 |= composerImplStartRestartGroup.f(modifier2) ? 256 : 128;
        } else {
            modifier2 = modifier;
        }
        if ((i2 & 8) != 0) {
            i4 |= 3072;
            str = tagsOverride;
        } else if ((i & 3072) == 0) {
            str = tagsOverride;
            i4 |= composerImplStartRestartGroup.f(tagsOverride) ? 2048 : 1024;
        } else {
            str = tagsOverride;
        }
        // 1170 is 2+16+128+1024, the lower code in every slot. The body is drawn when S accepts
        // bit 0 and the comparison; otherwise V runs instead.
        if (composerImplStartRestartGroup.S(i4 & 1, (i4 & 1171) != 1170)) {
            if ((i2 & 4) != 0) {
                modifier2 = io1.a;
            }
            if ((i2 & 8) != 0) {
                str = null;
            }
            RuleUi ruleUi = RuleUi.INSTANCE;
            n12 pairTargetColors = ruleUi.targetColors(label, Nb.INSTANCE.getC(composerImplStartRestartGroup, 6));
            long j = ((a10) pairTargetColors.i).a;
            long j2 = ((a10) pairTargetColors.U).a;
            // A non-null tagsOverride always replaces the computed label.
            String strTargetLabel = str == null ? ruleUi.targetLabel(label, targets) : str;
            long jG = f31.G(12);
            s23.b(strTargetLabel, rr1.O(j61.h(fl1.k(modifier2, yf2.a(8.0F)), j, ca0.e), 8.0F, 3.0F), j2, jG, hr0.Y, null, 0L, null, null, 0L, 0, false, 1, 0, null, composerImplStartRestartGroup, 1597440, 24576, 245672);
        } else {
            composerImplStartRestartGroup.V();
        }
        nb2 scopeUpdateM = composerImplStartRestartGroup.t();
        if (scopeUpdateM != null) {
            // Stores the final modifier2 and str, so a later call reuses the values chosen here
            // rather than recomputing them.
            scopeUpdateM.d = new TargetPillRestartLambda(label, targets, modifier2, str, i, i2);
        }
    }

    private static final m83 TargetPill$lambda$0(String label, List targets, lo1 modifier, String tagsOverride, int i, int i2, j50 composable, int i3) {
        // Forces bit 0 of i on, through r21.D, before calling TargetPill again.
        TargetPill(label, targets, modifier, tagsOverride, composable, r21.D(i | 1), i2);
        return m83.a;
    }

    public static m83 restartTargetPill(String label, List targets, lo1 modifier, String tagsOverride, int i, int i2, j50 composable, int i3) {
        return TargetPill$lambda$0(label, targets, modifier, tagsOverride, i, i2, composable, i3);
    }
}
