/*
 * Builds the unlock-check sheet for one profile and the result tags on its rows. UnlockSheet reads
 * the profile list and the set of running ids from Repo and finds the profile by id. It then
 * passes both into the sheet content. The content lays out a title, a last-check line, one row per
 * service from Repo.getUnlockServices, and a button row. Each row looks up the profile's result
 * for its service and animates a tag keyed by that state, drawn with unlockLabel. recheckUnlock
 * passes an id to Repo.checkUnlock, and the restart handlers call UnlockSheet again with the same
 * id and callback.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.data.Profile;
import dev.ralmevo.nextbox.data.Repo;
import dev.ralmevo.nextbox.data.UnlockResult;
import dev.ralmevo.nextbox.ui.BtnKind;
import dev.ralmevo.nextbox.ui.FormatKt;
import dev.ralmevo.nextbox.ui.I18nKt;
import dev.ralmevo.nextbox.ui.KitKt;
import dev.ralmevo.nextbox.ui.Motion;
import dev.ralmevo.nextbox.ui.theme.Nb;
import dev.ralmevo.nextbox.ui.theme.NbColors;
import dev.ralmevo.nextbox.ui.theme.NbType;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.IndexedFunctionLambda;
import unnamed.LongActionLambda;
import unnamed.SheetRestartLambda;
import unnamed.UnlockResultContentLambda;
import unnamed.UnlockSheetContentLambda;
import unnamed.a10;
import unnamed.b50;
import unnamed.b60;
import unnamed.c41;
import unnamed.c50;
import unnamed.ca0;
import unnamed.cs0;
import unnamed.eg2;
import unnamed.es0;
import unnamed.f31;
import unnamed.f70;
import unnamed.fg2;
import unnamed.fh;
import unnamed.fl1;
import unnamed.gg2;
import unnamed.gl1;
import unnamed.hr0;
import unnamed.i50;
import unnamed.io1;
import unnamed.iq2;
import unnamed.j50;
import unnamed.j61;
import unnamed.j7;
import unnamed.jg;
import unnamed.k61;
import unnamed.l51;
import unnamed.lo1;
import unnamed.m83;
import unnamed.n12;
import unnamed.n2;
import unnamed.n31;
import unnamed.nb2;
import unnamed.o32;
import unnamed.o80;
import unnamed.od;
import unnamed.og;
import unnamed.qd;
import unnamed.r10;
import unnamed.r21;
import unnamed.rr1;
import unnamed.s23;
import unnamed.st2;
import unnamed.t92;
import unnamed.tc1;
import unnamed.v00;
import unnamed.wl1;
import unnamed.wt0;
import unnamed.xq1;
import unnamed.yf2;

public final class UnlockKt {
    /**
     * Unlock-check sheet for the profile with {@code id}: one result row per unlock service, a
     * re-check button and a close button. Rows show a spinner while a check for the profile runs;
     * nothing is shown when no such profile exists.
     */
    public static final void UnlockSheet(long id, cs0 callback, j50 composable, int i) {
        int i2;
        wt0 composerImplStartRestartGroup = (wt0) composable;
        composerImplStartRestartGroup.c0(1202722983);
        // id uses slot 6 and callback uses slot 48. Empty slots are filled with 4 or 2 and 32 or
        // 16, depending on checks on the composer.
        if ((i & 6) == 0) {
            i2 = i | (composerImplStartRestartGroup.e(id) ? 4 : 2);
        } else {
            i2 = i;
        }
        if ((i & 48) == 0) {
            i2 |= composerImplStartRestartGroup.h(callback) ? 32 : 16;
        }
        // 18 is 2+16, the lower code in both slots. The sheet is drawn when S accepts bit 0 and
        // that comparison.
        if (composerImplStartRestartGroup.S(i2 & 1, (i2 & 19) != 18)) {
            NbColors c = Nb.INSTANCE.getC(composerImplStartRestartGroup, 6);
            Repo repo = Repo.INSTANCE;
            xq1 profilesState = n31.l(repo.getAllNodes(), composerImplStartRestartGroup);
            xq1 runningState = n31.l(repo.getUnlockRun(), composerImplStartRestartGroup);
            // Linear search that takes the first profile whose id matches. Duplicate ids after the
            // first are ignored.
            Iterator<Profile> it = UnlockSheet$lambda$0(profilesState).iterator();
            Profile profile = null;
            while (it.hasNext()) {
                Profile candidate = it.next();
                if (candidate.getId() == id) {
                    profile = candidate;
                    break;
                }
            }
            // With no matching profile, the handler is registered here with variant 1 and the
            // method returns early. The variant-2 registration at the end is then never reached.
            if (profile == null) {
                nb2 scopeUpdate = composerImplStartRestartGroup.t();
                if (scopeUpdate != null) {
                    scopeUpdate.d = new SheetRestartLambda(id, callback, i, 1);
                }
                return;
            }
            // True only when this profile's id is in the running set. Other profiles' checks do
            // not show spinners in these rows.
            boolean running = UnlockSheet$lambda$1(runningState).contains(id);
            // i2 >> 3 & 14 moves the callback's slot into NbSheet's first slot. For example, 32
            // becomes 4. The | 384 sets NbSheet's third slot.
            RuleSheetsKt.NbSheet(callback, false, gl1.z(968558425, new UnlockSheetContentLambda(profile, c, running, id, callback, runningState), composerImplStartRestartGroup), composerImplStartRestartGroup, i2 >> 3 & 14 | 384, 2);
        } else {
            composerImplStartRestartGroup.V();
        }
        nb2 scopeUpdateM = composerImplStartRestartGroup.t();
        if (scopeUpdateM != null) {
            scopeUpdateM.d = new SheetRestartLambda(id, callback, i, 2);
        }
    }

    private static final List<Profile> UnlockSheet$lambda$0(st2 state) {
        return (List) state.getValue();
    }

    private static final Set<Long> UnlockSheet$lambda$1(st2 state) {
        return (Set) state.getValue();
    }

    private static final m83 UnlockSheet$lambda$3(long j, cs0 callback, int i, j50 composable, int i2) {
        UnlockSheet(j, callback, composable, r21.D(i | 1));
        return m83.a;
    }

    private static final m83 UnlockSheet$lambda$4(Profile profile, NbColors nbColors, boolean running, long j, cs0 callback, st2 runningState, r10 scope, j50 composable, int i) {
        scope.getClass();
        // 16 is the lower code of slot 16/32. The body is drawn when S accepts bit 0 and this
        // comparison.
        boolean z5 = (i & 17) != 16;
        int i3 = i & 1;
        wt0 composerImpl = (wt0) composable;
        if (composerImpl.S(i3, z5)) {
            s23.b(I18nKt.T("%s · 解锁检测", profile.getName()), null, nbColors.getText_0d7_KjU(), 0L, null, null, 0L, null, null, 0L, 0, false, 2, 0, NbType.INSTANCE.getBig(), composerImpl, 0, 24576, 114682);
            String strJ;
            // An unlockAt of 0 means no check has been recorded. Any other value is shown as
            // elapsed time through fmtAgo.
            if (profile.getUnlockAt() != 0L) {
                strJ = I18nKt.T("%s检测 · 结果仅供参考，服务会调整检测方式", FormatKt.fmtAgo(profile.getUnlockAt()));
            } else {
                strJ = I18nKt.T("还没有检测过");
            }
            s23.b(strJ, rr1.R(io1.a, 0.0F, 4.0F, 0.0F, 10.0F, 5), nbColors.getMuted_0d7_KjU(), 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, NbType.INSTANCE.getSmall(), composerImpl, 48, 0, 131064);
            composerImpl.b0(-1223243993);
            // Each service is a pair: .i is the key matched against results, and .U is the name
            // shown in the row.
            Iterator<n12> it = Repo.INSTANCE.getUnlockServices().iterator();
            int i4 = 0;
            while (it.hasNext()) {
                n12 pair = it.next();
                int i5 = i4 + 1;
                if (i4 < 0) {
                    v00.X();
                    throw null;
                }
                String service = (String) pair.i;
                String serviceName = (String) pair.U;
                // A divider goes above every row except the first. Each branch passes its own key
                // to b0 before the shared p(false), so rows with and without a divider are keyed
                // differently.
                if (i4 > 0) {
                    composerImpl.b0(-716438505);
                    j7.E(null, 0.5F, nbColors.getLine_0d7_KjU(), composerImpl, 48, 1);
                } else {
                    composerImpl.b0(-716387572);
                }
                composerImpl.p(false);
                lo1 modifierE = iq2.e(iq2.b(io1.a, 1.0F), 46.0F, 0.0F, 2);
                fg2 measurePolicyA = eg2.a(fh.b, n2.f0, composerImpl, 48);
                int i7 = Long.hashCode(composerImpl.T);
                o32 composerStateL = composerImpl.l();
                lo1 modifierY = j7.Y(composerImpl, modifierE);
                c50.j.getClass();
                b60 nodeFactory = b50.b;
                // The steps from e0 through the five l51 calls run in this order, and the p(true)
                // after the row's tag closes them. k(nodeFactory) runs when composerImpl.S is set;
                // otherwise n0 runs.
                composerImpl.e0();
                if (composerImpl.S) {
                    composerImpl.k(nodeFactory);
                } else {
                    composerImpl.n0();
                }
                l51.y(composerImpl, b50.f, measurePolicyA);
                l51.y(composerImpl, b50.e, composerStateL);
                l51.y(composerImpl, b50.g, Integer.valueOf(i7));
                l51.w(composerImpl, b50.h);
                l51.y(composerImpl, b50.d, modifierY);
                s23.b(serviceName, new tc1(1.0F, true), nbColors.getText_0d7_KjU(), 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, NbType.INSTANCE.getBodyBold(), composerImpl, 0, 0, 131064);
                // Takes the first result whose service equals this row's key. A null unlock list,
                // or no match, leaves result null, and the tag shows a dash.
                UnlockResult result = null;
                Iterable iterable = profile.getUnlock();
                if (iterable != null) {
                    for (Object candidate : iterable) {
                        if (k61.k(((UnlockResult) candidate).getService(), service)) {
                            result = (UnlockResult) candidate;
                            break;
                        }
                    }
                }
                // "wait" shows a spinner; otherwise the key changes with the result so the tag animates
                String stateKey = running ? "wait"
                        : result != null ? c41.i(result.getStatus(), result.getRegion(), result.getNote()) : "-";
                // A new IndexedFunctionLambda(11) is made only when P() returns the i50.a marker.
                // It is then stored with k0, so later passes reuse the same object.
                Object objP3 = composerImpl.P();
                if (objP3 == i50.a) {
                    objP3 = new IndexedFunctionLambda(11);
                    composerImpl.k0(objP3);
                }
                // The tag content gets stateKey back as its string argument and picks the spinner,
                // the dash or a label from it. "unlock" is passed along with the key.
                wl1.b(stateKey, null, (es0) objP3, null, "unlock", null, gl1.z(-1994535196, new UnlockResultContentLambda(nbColors, result), composerImpl), composerImpl, 1597824, 42);
                composerImpl.p(true);
                i4 = i5;
            }
            composerImpl.p(false);
            // The button row spans the full width, 16 below the rows, with a spacing of 10 between
            // the two equally weighted buttons.
            lo1 modifierR = rr1.R(iq2.b(io1.a, 1.0F), 0.0F, 16.0F, 0.0F, 0.0F, 13);
            fg2 measurePolicyA2 = eg2.a(new og(10.0F, true, new jg(0)), n2.e0, composerImpl, 6);
            int i8 = Long.hashCode(composerImpl.T);
            o32 composerStateL2 = composerImpl.l();
            lo1 modifierY2 = j7.Y(composerImpl, modifierR);
            c50.j.getClass();
            b60 nodeFactory2 = b50.b;
            composerImpl.e0();
            if (composerImpl.S) {
                composerImpl.k(nodeFactory2);
            } else {
                composerImpl.n0();
            }
            l51.y(composerImpl, b50.f, measurePolicyA2);
            l51.y(composerImpl, b50.e, composerStateL2);
            l51.y(composerImpl, b50.g, Integer.valueOf(i8));
            l51.w(composerImpl, b50.h);
            l51.y(composerImpl, b50.d, modifierY2);
            // The label switches to the in-progress text while this profile is running.
            String strT = I18nKt.T(running ? "检测中…" : "重新检测");
            // The re-check action is rebuilt when e(j) reports true or nothing has been stored
            // yet, so it keeps the current id.
            boolean zE = composerImpl.e(j);
            Object objP = composerImpl.P();
            if (zE || objP == i50.a) {
                objP = new LongActionLambda(5, j);
                composerImpl.k0(objP);
            }
            // The fifth argument is true only when the running set is empty. A check on any
            // profile, not just this one, affects it.
            KitKt.NbButton(strT, (cs0) objP, gg2.a(io1.a, 1.0F), BtnKind.Secondary, UnlockSheet$lambda$1(runningState).isEmpty(), null, composerImpl, 3072, 32);
            // The close button runs the sheet's own callback directly.
            KitKt.NbButton(I18nKt.T("好的"), callback, gg2.a(io1.a, 1.0F), null, false, null, composerImpl, 0, 56);
            composerImpl.p(true);
        } else {
            composerImpl.V();
        }
        return m83.a;
    }

    /**
     * The tag swap fades the new state in and the old one out. qdVar is only checked for null.
     */
    private static final f70 UnlockSheet$lambda$4$0$0$2$0(qd qdVar) {
        qdVar.getClass();
        Motion motion = Motion.INSTANCE;
        return new f70(motion.fadeIn(), motion.fadeOut());
    }

    private static final m83 UnlockSheet$lambda$4$0$0$3(NbColors nbColors, UnlockResult unlockResult, od odVar, String str, j50 composable, int i) {
        int i2;
        odVar.getClass();
        str.getClass();
        wt0 composerImplStartRestartGroup = (wt0) composable;
        // str uses slot 48 here. The drawing check below compares against 144, which is 128+16.
        if ((i & 48) == 0) {
            i2 = i | (composerImplStartRestartGroup.f(str) ? 32 : 16);
        } else {
            i2 = i;
        }
        if (composerImplStartRestartGroup.S(1 & i2, (i2 & 145) != 144)) {
            // "wait" is checked before the result, so a running check always shows the spinner,
            // even when an older result exists.
            boolean zEquals = str.equals("wait");
            io1 companion2 = io1.a;
            if (zEquals) {
                composerImplStartRestartGroup.b0(1674592169);
                t92.a(iq2.h(companion2, 16.0F), nbColors.getAccent_0d7_KjU(), 2.0F, 0L, 0, 0.0F, composerImplStartRestartGroup, 390, 56);
                composerImplStartRestartGroup.p(false);
            } else if (unlockResult == null) {
                composerImplStartRestartGroup.b0(1674718804);
                s23.b("\u2014", null, nbColors.getMuted_0d7_KjU(), 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImplStartRestartGroup, 6, 0, 262138);
                composerImplStartRestartGroup.p(false);
            } else {
                composerImplStartRestartGroup.b0(1674808673);
                n12 pairUnlockLabel = unlockLabel(unlockResult, composerImplStartRestartGroup, UnlockResult.$stable);
                String str2 = (String) pairUnlockLabel.i;
                long j2 = ((a10) pairUnlockLabel.U).a;
                long jG = f31.G(12);
                // The background is derived from the label color by a10.b(0.12F, …), and the text
                // uses the full label color.
                s23.b(str2, rr1.O(j61.h(fl1.k(companion2, yf2.a(10.0F)), a10.b(0.12F, j2), ca0.e), 10.0F, 3.0F), j2, jG, hr0.Y, null, 0L, null, null, 0L, 0, false, 1, 0, null, composerImplStartRestartGroup, 1597440, 24576, 245672);
                composerImplStartRestartGroup.p(false);
            }
        } else {
            composerImplStartRestartGroup.V();
        }
        return m83.a;
    }

    private static final m83 UnlockSheet$lambda$4$1$0$0(long j) {
        // The id is passed through v00.H before Repo.checkUnlock, which starts a check for this
        // profile.
        Repo.INSTANCE.checkUnlock(v00.H(j));
        return m83.a;
    }

    private static final m83 UnlockSheet$lambda$5(long j, cs0 callback, int i, j50 composable, int i2) {
        // Forces bit 0 of i on, through r21.D, before calling UnlockSheet again.
        UnlockSheet(j, callback, composable, r21.D(i | 1));
        return m83.a;
    }

    public static f70 unlockTransition(qd qdVar) {
        return UnlockSheet$lambda$4$0$0$2$0(qdVar);
    }

    public static m83 unlockSheetContent(Profile profile, NbColors nbColors, boolean running, long j, cs0 callback, st2 runningState, r10 scope, j50 composable, int i) {
        return UnlockSheet$lambda$4(profile, nbColors, running, j, callback, runningState, scope, composable, i);
    }

    public static m83 recheckUnlock(long j) {
        return UnlockSheet$lambda$4$1$0$0(j);
    }

    public static m83 restartUnlockSheetNoProfile(long j, cs0 callback, int i, j50 composable, int i2) {
        return UnlockSheet$lambda$3(j, callback, i, composable, i2);
    }

    public static m83 restartUnlockSheet(long j, cs0 callback, int i, j50 composable, int i2) {
        return UnlockSheet$lambda$5(j, callback, i, composable, i2);
    }

    public static m83 unlockResultContent(NbColors nbColors, UnlockResult unlockResult, od odVar, String str, j50 composable, int i) {
        return UnlockSheet$lambda$4$0$0$3(nbColors, unlockResult, odVar, str, composable, i);
    }

    /**
     * (label, color) for an unlock result: "可用" and the partial labels carry the region, "不可用"
     * does not, and any other status shows "检测失败".
     */
    public static final n12 unlockLabel(UnlockResult unlockResult, j50 composable, int i) {
        // getClass throws NullPointerException on a null result before any color lookup.
        unlockResult.getClass();
        NbColors c = Nb.INSTANCE.getC(composable, 6);
        // The region suffix is added only when the region is non-empty. An empty region leaves the
        // suffix as "".
        String str = unlockResult.getRegion().length() > 0 ? o80.j(" \u00b7 ", unlockResult.getRegion()) : "";
        String status = unlockResult.getStatus();
        // Dispatches on String.hashCode, then confirms with equals. For example, "no" hashes to
        // 110*31+111 = 3521, and "yes" to 119527. A string with a matching hash but different text
        // falls through to the failure label.
        int iHashCode = status.hashCode();
        if (iHashCode != -792934015) {
            if (iHashCode != 3521) {
                if (iHashCode == 119527 && status.equals("yes")) {
                    return new n12(o80.y(I18nKt.T("可用"), str), new a10(c.getGood_0d7_KjU()));
                }
            } else if (status.equals("no")) {
                return new n12(I18nKt.T("不可用"), new a10(c.getBad_0d7_KjU()));
            }
        } else if (status.equals("partial")) {
            long mid_0d7_KjU = c.getMid_0d7_KjU();
            // Within "partial", a note of exactly "originals" selects "仅自制剧". Any other note,
            // including null, gives "部分可用".
            return new n12(o80.y(I18nKt.T(k61.k(unlockResult.getNote(), "originals") ? "仅自制剧" : "部分可用"), str), new a10(mid_0d7_KjU));
        }
        // Reached for every status other than "yes", "no" or "partial", including an empty one.
        return new n12(I18nKt.T("检测失败"), new a10(c.getMuted_0d7_KjU()));
    }
}
