/*
 * Builds a kit of themed screen pieces: a caption, a top bar with an optional leading icon and an
 * action slot, a card with optional click, a chip, a switch row, an icon button, an empty-state
 * hint, a navigation row, a titled settings group, a divider, a segmented picker and a
 * progress-style bar. Every public function follows the same path. It turns $changed and $default
 * into a $dirty bit set and fills in omitted arguments. It then emits its layout through the
 * composer t30 (cast to bq0) and stores a restart callback on the t02 scope that calls the same
 * function again with $changed | 1. Colors come from the NbColors returned by Nb.INSTANCE.getC and
 * text styles from NbType.INSTANCE, so all components share one palette. The public static methods
 * at the end only forward to the private lambda bodies.
 */
package dev.ralmevo.nextbox.ui;

import dev.ralmevo.nextbox.ui.theme.Nb;
import dev.ralmevo.nextbox.ui.theme.NbColors;
import dev.ralmevo.nextbox.ui.theme.NbType;

import java.util.Iterator;
import java.util.List;

import unnamed.a00;
import unnamed.a11;
import unnamed.a52;
import unnamed.b52;
import unnamed.bd0;
import unnamed.bq0;
import unnamed.bt2;
import unnamed.c00;
import unnamed.d00;
import unnamed.d20;
import unnamed.d3;
import unnamed.dd;
import unnamed.dk;
import unnamed.dk2;
import unnamed.e00;
import unnamed.e20;
import unnamed.e61;
import unnamed.ek;
import unnamed.el2;
import unnamed.ew0;
import unnamed.f20;
import unnamed.g2;
import unnamed.g7;
import unnamed.ge1;
import unnamed.gp2;
import unnamed.h20;
import unnamed.hg;
import unnamed.ho0;
import unnamed.hz;
import unnamed.j80;
import unnamed.jl;
import unnamed.jo0;
import unnamed.ju0;
import unnamed.l11;
import unnamed.l30;
import unnamed.l40;
import unnamed.m30;
import unnamed.m6;
import unnamed.mf;
import unnamed.mn0;
import unnamed.mz;
import unnamed.nr1;
import unnamed.o01;
import unnamed.oe1;
import unnamed.p01;
import unnamed.pl;
import unnamed.pr1;
import unnamed.q21;
import unnamed.qf;
import unnamed.qg2;
import unnamed.ql;
import unnamed.qm;
import unnamed.qu2;
import unnamed.rl;
import unnamed.rt1;
import unnamed.s30;
import unnamed.sc;
import unnamed.sd2;
import unnamed.sl;
import unnamed.t02;
import unnamed.t30;
import unnamed.tu0;
import unnamed.u01;
import unnamed.u21;
import unnamed.u42;
import unnamed.u7;
import unnamed.ug1;
import unnamed.ux;
import unnamed.v42;
import unnamed.vd2;
import unnamed.vw;
import unnamed.x10;
import unnamed.x60;
import unnamed.xf2;
import unnamed.xg1;
import unnamed.xo0;
import unnamed.xp2;
import unnamed.y42;
import unnamed.yk;
import unnamed.yo0;
import unnamed.z42;

/**
 * Static holder for the components. After its real parameters, each public function takes the
 * composer, a $changed int, and (except SettingsGroup and RowDivider) a $default int with one bit
 * per omittable parameter.
 */
public final class ComponentsKt {

    /**
     * Places label above content with the muted color and the section text style. $default bit 2
     * means modifier was omitted and ug1.a is used instead.
     */
    public static final void SectionTitle(String label, xg1 modifier, t30 composer, int $changed, int $default) {
        // getClass() serves as the non-null check: a null label throws NullPointerException before
        // the composer is touched.
        label.getClass();
        bq0 $composer = (bq0) composer;
        // Each public function in this file passes its own fixed integer key here, paired with the
        // scope lookup r() at the end.
        $composer.X(1938183222);
        // $dirty collects per-parameter change bits used to decide whether this group can be skipped
        int $dirty;
        // Parameter slots are three bits wide: label uses mask 6, modifier mask 48. A zero slot
        // from the caller is filled with 4 when f(label) returns true and with 2 otherwise.
        if (($changed & 6) == 0) {
            $dirty = $changed | ($composer.f(label) ? 4 : 2);
        } else {
            $dirty = $changed;
        }
        // For an omitted modifier the slot is forced to 48 (both bits), so the placeholder
        // argument never goes through f().
        int defaultModifier = $default & 2;
        xg1 modifier2;
        if (defaultModifier != 0) {
            $dirty |= 48;
            modifier2 = modifier;
        } else if (($changed & 48) == 0) {
            modifier2 = modifier;
            $dirty |= $composer.f(modifier) ? 32 : 16;
        } else {
            modifier2 = modifier;
        }
        // 19 = 1 | 2 | 16. The second argument is false only when bit 0 is clear and both slots
        // keep their low bit (2 and 16, or a forced 6/48). For example, label reporting 4 with
        // modifier 16 gives 20 & 19 = 16, which is not 18, so the body runs.
        if ($composer.O($dirty & 1, ($dirty & 19) != 18)) {
            if (defaultModifier != 0) {
                // The default is swapped in only inside the run branch, so the restart lambda
                // below captures ug1.a after a run and the raw argument after the else branch.
                modifier2 = ug1.a;
            }
            xp2 section = NbType.INSTANCE.getSection();
            long muted_0d7_KjU = Nb.INSTANCE.getC($composer, 6).getMuted_0d7_KjU();
            // $dirty & 14 passes only the label slot on, because label is also the first argument
            // of gp2.b. The floats 6, 0, 0, 6 with mask 6 go to bt2.F on the chosen modifier.
            gp2.b(label, bt2.F(modifier2, 6.0f, 0.0f, 0.0f, 6.0f, 6), muted_0d7_KjU, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, section, $composer, $dirty & 14, 0, 131064);
        } else {
            $composer.R();
        }
        // Registers the restart lambda so this group can recompose on its own
        t02 scope = $composer.r();
        // r() can return null; then no restart callback is stored and the method simply ends.
        if (scope != null) {
            // A separate final copy is needed because modifier2 is reassigned above and a lambda
            // may only capture effectively final locals.
            xg1 restartModifier = modifier2;
            scope.d = (nextComposer, nextChanged) -> SectionTitle$lambda$0(label, restartModifier, $changed, $default, (t30) nextComposer, (Integer) nextChanged);
        }
    }

    /**
     * Restart body: calls SectionTitle again with the original $changed plus bit 0, run through
     * q21.w, and the same $default. The incoming int i is ignored, and qu2.a is returned as the
     * unit result.
     */
    private static final qu2 SectionTitle$lambda$0(String label, xg1 modifier, int $changed, int $default, t30 t, int i) {
        SectionTitle(label, modifier, t, q21.w($changed | 1), $default);
        return qu2.a;
    }

    /**
     * Lays out a full-width row holding an optional nav icon, the title and the actions slot.
     * Slots: title 6, modifier 48, navIcon 384, actions 3072. $default bits 2, 4 and 8 mark
     * modifier, navIcon and actions as omitted.
     */
    public static final void TopBar(String title, xg1 modifier, xo0 navIcon, yo0 actions, t30 composer, int $changed, int $default) {
        title.getClass();
        bq0 $composer = (bq0) composer;
        $composer.X(-1283825856);
        int $dirty;
        if (($changed & 6) == 0) {
            $dirty = ($composer.f(title) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        int defaultModifier = $default & 2;
        xg1 modifier2;
        if (defaultModifier != 0) {
            $dirty |= 48;
            modifier2 = modifier;
        } else if (($changed & 48) == 0) {
            modifier2 = modifier;
            $dirty |= $composer.f(modifier) ? 32 : 16;
        } else {
            modifier2 = modifier;
        }
        int defaultNavIcon = $default & 4;
        xo0 navIcon2;
        if (defaultNavIcon != 0) {
            $dirty |= 384;
            navIcon2 = navIcon;
        } else if (($changed & 384) == 0) {
            navIcon2 = navIcon;
            // The two lambda parameters are checked with h() where the string and modifier slots
            // use f().
            $dirty |= $composer.h(navIcon) ? 256 : 128;
        } else {
            navIcon2 = navIcon;
        }
        int defaultActions = $default & 8;
        yo0 actions2;
        if (defaultActions != 0) {
            $dirty |= 3072;
            actions2 = actions;
        } else if (($changed & 3072) == 0) {
            actions2 = actions;
            $dirty |= $composer.h(actions) ? 2048 : 1024;
        } else {
            actions2 = actions;
        }
        // 1170 = 2 + 16 + 128 + 1024, one low bit per slot, and 1171 adds bit 0. The body is
        // bypassed only when all four slots kept their low bit and bit 0 is clear.
        if ($composer.O($dirty & 1, ($dirty & 1171) != 1170)) {
            if (defaultModifier != 0) {
                modifier2 = ug1.a;
            }
            // An omitted navIcon becomes null, which both hides the icon and selects the wider
            // 20.0f inset below.
            if (defaultNavIcon != 0) {
                navIcon2 = null;
            }
            if (defaultActions != 0) {
                // An omitted actions slot uses a shared lambda from
                // ComposableSingletons$ComponentsKt, so every default TopBar reuses the same
                // instance.
                actions2 = ComposableSingletons$ComponentsKt.INSTANCE.getLambda$_1740944633$NextBox_NextBox_1_0_1_release();
            }
            // The modifier chain is fill 1.0f, then bt2.M with bt2.t, then height 64.0f via vd2.c,
            // then bt2.F. Its leading float is 20.0f without a nav icon and 4.0f with one (for
            // example, a back arrow shrinks the first inset from 20 to 4), plus 8.0f in the third
            // position.
            xg1 h = bt2.F(vd2.c(bt2.M(vd2.b(modifier2, 1.0f), bt2.t), 64.0f), navIcon2 == null ? 20.0f : 4.0f, 0.0f, 8.0f, 0.0f, 10);
            ek verticalAlignment = g2.f0;
            z42 rowPolicy = y42.a(g7.e, verticalAlignment, $composer, 48);
            // The composer's long T is folded to an int, boxed at hashBox and stored through l30.f
            // along with the other node values.
            int compositeKeyHash = Long.hashCode($composer.T);
            rt1 localMap = $composer.l();
            xg1 materialized = ge1.C($composer, h);
            m30.j.getClass();
            l40 factory = l30.b;
            // The branch on S picks between handing the factory l30.b to k() and calling i0().
            // Every layout block in this file repeats this exact pattern before setting node
            // values.
            $composer.Z();
            if ($composer.S) {
                $composer.k(factory);
            } else {
                $composer.i0();
            }
            // The five u01 calls store the row policy, local map, hash, l30.g and materialized
            // modifier in this fixed order. The same order recurs in every layout block below.
            u01.A($composer, l30.e, rowPolicy);
            u01.A($composer, l30.d, localMap);
            Integer hashBox = compositeKeyHash;
            u01.A($composer, l30.f, hashBox);
            u01.y($composer, l30.g);
            u01.A($composer, l30.c, materialized);
            // The two branches open with different W keys and share the single p(false) after
            // them, so the open and close calls stay balanced whichever branch runs.
            if (navIcon2 == null) {
                $composer.W(71691709);
            } else {
                $composer.W(279407300);
                // $dirty >> 6 & 14 moves the navIcon slot (bits 7 to 9) down to the first slot,
                // which is the only slot navIcon's own invoke takes.
                navIcon2.invoke($composer, $dirty >> 6 & 14);
            }
            $composer.p(false);
            xp2 title2 = NbType.INSTANCE.getTitle();
            long text_0d7_KjU = Nb.INSTANCE.getC($composer, 6).getText_0d7_KjU();
            // The title is drawn with a52.a() as its modifier and the title style; $dirty & 14
            // forwards the title slot unchanged.
            gp2.b(title, a52.a(), text_0d7_KjU, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, title2, $composer, $dirty & 14, 0, 131064);
            // Slot one is fixed at 6 for the b52.a receiver. The actions slot moves from 3072 down
            // to 48 (3072 >> 6 = 48, kept by mask 112) and becomes the second slot of
            // actions.invoke.
            Integer actionsChanged = 6 | $dirty >> 6 & 112;
            actions2.invoke(b52.a, $composer, actionsChanged);
            // p(true) closes the row node opened by Z() above.
            $composer.p(true);
        } else {
            $composer.R();
        }
        t02 scope = $composer.r();
        if (scope != null) {
            // e20 holds the restart arguments. NavRow builds the same class with 1 instead of 0 as
            // the last argument.
            scope.d = new e20(title, modifier2, navIcon2, actions2, $changed, $default, 0);
        }
    }

    /**
     * Clips modifier to a shape, fills it with containerColor, adds a click only when onClick is
     * non-null, and hosts content in a padded column on a surface with a 1.0f border. $default
     * bits 1, 2, 4, 8, 16 and 32 mark modifier, onClick, contentPadding, elevation, containerColor
     * and borderColor as omitted; content is required.
     */
    public static final void NbCard_83Szm6w(xg1 modifier, ho0 onClick, nr1 contentPadding, float elevation, long containerColor, long borderColor, yo0 content, t30 composer, int $changed, int $default) {
        int $dirty = $changed;
        content.getClass();
        bq0 $composer = (bq0) composer;
        $composer.X(2036463185);
        int defaultModifier = $default & 1;
        // Unlike the other slots, the modifier slot is forced to 6 by overwriting $dirty from
        // $changed, which is safe here because it is the first slot computed.
        if (defaultModifier != 0) {
            $dirty = $changed | 6;
        } else if (($changed & 6) == 0) {
            $dirty = ($composer.f(modifier) ? 4 : 2) | $changed;
        }
        int defaultOnClick = $default & 2;
        ho0 onClick2;
        if (defaultOnClick != 0) {
            $dirty |= 48;
            onClick2 = onClick;
        } else if (($changed & 48) == 0) {
            onClick2 = onClick;
            $dirty |= $composer.h(onClick) ? 32 : 16;
        } else {
            onClick2 = onClick;
        }
        int defaultPadding = $default & 4;
        nr1 contentPadding2;
        if (defaultPadding != 0) {
            $dirty |= 384;
            contentPadding2 = contentPadding;
        } else if (($changed & 384) == 0) {
            contentPadding2 = contentPadding;
            $dirty |= $composer.f(contentPadding) ? 256 : 128;
        } else {
            contentPadding2 = contentPadding;
        }
        int defaultElevation = $default & 8;
        if (defaultElevation != 0) {
            $dirty |= 3072;
        } else if (($changed & 3072) == 0) {
            $dirty |= $composer.c(elevation) ? 2048 : 1024;
        }
        // The color slots report 16384 (or 131072) only when the color was actually given and e()
        // returns true. An omitted color always reports the lower value, because its default is
        // filled in later from the theme.
        if (($changed & 24576) == 0) {
            int containerBits;
            if (($default & 16) == 0 && $composer.e(containerColor)) {
                containerBits = 16384;
            } else {
                containerBits = 8192;
            }
            $dirty |= containerBits;
        }
        if (($changed & 196608) == 0) {
            $dirty |= ($default & 32) == 0 && $composer.e(borderColor) ? 131072 : 65536;
        }
        if (($changed & 1572864) == 0) {
            $dirty |= $composer.h(content) ? 1048576 : 524288;
        }
        // 599186 is the low bit of all seven slots (2 + 16 + 128 + 1024 + 8192 + 65536 + 524288),
        // so the body is bypassed only when no slot reported its higher bit and bit 0 is clear.
        if ($composer.O(1 & $dirty, (599187 & $dirty) != 599186)) {
            // Defaults are applied between T() and q(). When $changed has bit 0 set and y() is
            // false, the arguments are kept as given; otherwise each omitted parameter receives
            // its default below.
            $composer.T();
            xg1 modifier2;
            if (($changed & 1) != 0 && !$composer.y()) {
                $composer.R();
                modifier2 = modifier;
            } else {
                if (defaultModifier != 0) {
                    modifier2 = ug1.a;
                } else {
                    modifier2 = modifier;
                }
                if (defaultOnClick != 0) {
                    onClick2 = null;
                }
                if (defaultPadding != 0) {
                    // The default padding is 16.0f on all four sides. The default "elevation" is
                    // 20.0f, and the two default colors are the card and cardBorder colors.
                    contentPadding2 = new pr1(16.0f, 16.0f, 16.0f, 16.0f);
                }
                if (defaultElevation != 0) {
                    elevation = 20.0f;
                }
                if (($default & 16) != 0) {
                    containerColor = Nb.INSTANCE.getC($composer, 6).getCard_0d7_KjU();
                }
                if (($default & 32) != 0) {
                    borderColor = Nb.INSTANCE.getC($composer, 6).getCardBorder_0d7_KjU();
                }
            }
            $composer.q();
            // elevation is used only here, as the argument of v42.a that builds the clip and
            // background shape. For example, the default 20.0f becomes v42.a(20.0f), the same call
            // Chip makes with 18.0f for a 36.0f-tall chip.
            u42 shape = v42.a(elevation);
            xg1 modifier3 = j80.g(hg.o(modifier2, shape), containerColor, o01.n);
            // ge1.p is added only for a non-null onClick, and an omitted onClick was set to null
            // above, so a card called without a handler gets no click modifier.
            xg1 modifier4 = onClick2 != null ? ge1.p(modifier3, false, null, onClick2, 15) : modifier3;
            long f2 = mz.f;
            // The parameter is overwritten with the resolved modifier so that the restart lambda,
            // which reads modifier at 327, reuses the substituted value.
            modifier = modifier2;
            // The surface receives mz.f as its color and a yk border of width 1.0f in borderColor.
            // Content is wrapped by j80.Q with pl holding the padding and content, and 12583296
            // and 56 are the fixed flag ints for dk2.a.
            dk2.a(modifier4, shape, f2, 0L, 0.0f, 0.0f, new yk(1.0f, new xf2(borderColor)), j80.Q(-782609898, new pl(2, contentPadding2, content), $composer), $composer, 12583296, 56);
        } else {
            $composer.R();
        }
        xg1 restartModifier = modifier;
        t02 scope = $composer.r();
        if (scope != null) {
            ho0 restartOnClick = onClick2;
            nr1 restartPadding = contentPadding2;
            float restartElevation = elevation;
            long restartContainer = containerColor;
            long restartBorder = borderColor;
            scope.d = (nextComposer, nextChanged) -> NbCard_83Szm6w$lambda$2(restartModifier, restartOnClick, restartPadding, restartElevation, restartContainer, restartBorder, content, $changed, $default, (t30) nextComposer, (Integer) nextChanged);
        }
    }

    /**
     * Card body: a column padded by contentPadding through bt2.A on ug1.a, into which content is
     * invoked with the e00.a receiver and a fixed 6. nbCardContent at the end forwards to this
     * method.
     */
    private static final qu2 NbCard_83Szm6w$lambda$1(nr1 contentPadding, yo0 content, t30 composer, int $changed) {
        // Only bit 0 and the first slot are tested: the body is bypassed when that slot reads
        // exactly 2.
        boolean shouldCompose = ($changed & 3) != 2;
        int forceBit = $changed & 1;
        bq0 $composer = (bq0) composer;
        if ($composer.O(forceBit, shouldCompose)) {
            xg1 padded = bt2.A(ug1.a, contentPadding);
            c00 columnPolicy = a00.a(g7.f, g2.h0, $composer, 0);
            int compositeKeyHash = Long.hashCode($composer.T);
            rt1 localMap = $composer.l();
            xg1 materialized = ge1.C($composer, padded);
            m30.j.getClass();
            l40 factory = l30.b;
            $composer.Z();
            if ($composer.S) {
                $composer.k(factory);
            } else {
                $composer.i0();
            }
            u01.A($composer, l30.e, columnPolicy);
            u01.A($composer, l30.d, localMap);
            Integer hashBox = compositeKeyHash;
            u01.A($composer, l30.f, hashBox);
            u01.y($composer, l30.g);
            u01.A($composer, l30.c, materialized);
            Integer contentChanged = 6;
            content.invoke(e00.a, $composer, contentChanged);
            $composer.p(true);
        } else {
            $composer.R();
        }
        return qu2.a;
    }

    private static final qu2 NbCard_83Szm6w$lambda$2(xg1 modifier, ho0 onClick, nr1 contentPadding, float elevation, long containerColor, long borderColor, yo0 content, int $changed, int $default, t30 t, int i) {
        NbCard_83Szm6w(modifier, onClick, contentPadding, elevation, containerColor, borderColor, content, t, q21.w($changed | 1), $default);
        return qu2.a;
    }

    /**
     * Draws label inside a 36.0f-tall pill whose fill, text and border colors follow selected.
     * label and onClick must be non-null; onLongClick may be omitted ($default bit 8).
     */
    public static final void Chip(String label, boolean selected, ho0 onClick, ho0 onLongClick, t30 composer, int $changed, int $default) {
        int $dirty = $changed;
        label.getClass();
        onClick.getClass();
        bq0 $composer = (bq0) composer;
        $composer.X(518264894);
        if (($changed & 6) == 0) {
            $dirty = ($composer.f(label) ? 4 : 2) | $changed;
        }
        if (($changed & 48) == 0) {
            $dirty |= $composer.g(selected) ? 32 : 16;
        }
        if (($changed & 384) == 0) {
            $dirty |= $composer.h(onClick) ? 256 : 128;
        }
        int defaultLongClick = $default & 8;
        ho0 onLongClick2;
        if (defaultLongClick != 0) {
            $dirty |= 3072;
            onLongClick2 = onLongClick;
        } else if (($changed & 3072) == 0) {
            onLongClick2 = onLongClick;
            $dirty |= $composer.h(onLongClick) ? 2048 : 1024;
        } else {
            onLongClick2 = onLongClick;
        }
        if ($composer.O($dirty & 1, ($dirty & 1171) != 1170)) {
            // An omitted long-click handler becomes null, which later selects the plain click path
            // instead of combinedClickableCompat.
            onLongClick2 = defaultLongClick != 0 ? null : onLongClick2;
            // Each sd2.a call gets the target color for the current selected value plus a label
            // string ("chip", "chipf", "chipb"). Selected chips target accentSoft, accentInk and
            // mz.f; unselected ones target mz.f, muted and line. The values read back from the qg2
            // states drive the fill, text and border.
            NbColors c = Nb.INSTANCE.getC($composer, 6);
            qg2 state$iv = sd2.a(selected ? c.getAccentSoft_0d7_KjU() : mz.f, null, "chip", $composer, 384, 10);
            qg2 state$iv2 = sd2.a(selected ? c.getAccentInk_0d7_KjU() : c.getMuted_0d7_KjU(), null, "chipf", $composer, 384, 10);
            qg2 state$iv3 = sd2.a(selected ? mz.f : c.getLine_0d7_KjU(), null, "chipb", $composer, 384, 10);
            // Height 36.0f is clipped with v42.a(18.0f) and filled with the state color, then
            // given a 1.0f border in the border-state color on the same v42.a(18.0f) shape.
            xg1 modifierBorder = hg.m(j80.g(hg.o(vd2.c(ug1.a, 36.0f), v42.a(18.0f)), Chip$lambda$0(state$iv), o01.n), 1.0f,
                    Chip$lambda$2(state$iv3), v42.a(18.0f));
            // A non-null onLongClick routes both handlers through combinedClickableCompat;
            // otherwise only onClick is attached with ge1.p. bt2.D then adds 16.0f with mask 2.
            xg1 padding$iv = bt2.D(onLongClick2 != null ? combinedClickableCompat(modifierBorder, onClick, onLongClick2) : ge1.p(modifierBorder, false, null, onClick, 15), 16.0f,
                    0.0f, 2);
            // The single label sits in a jl.c box aligned with g2.Z, set up with the same node
            // steps as the other layouts.
            oe1 alignment = jl.c(g2.Z, false);
            int hashCode = Long.hashCode($composer.T);
            rt1 currentRecomposeScope = $composer.l();
            xg1 modifier$iv$iv = ge1.C($composer, padding$iv);
            m30.j.getClass();
            l40 set = l30.b;
            $composer.Z();
            if ($composer.S) {
                $composer.k(set);
            } else {
                $composer.i0();
            }
            u01.A($composer, l30.e, alignment);
            u01.A($composer, l30.d, currentRecomposeScope);
            Integer hashBox = hashCode;
            u01.A($composer, l30.f, hashBox);
            u01.y($composer, l30.g);
            u01.A($composer, l30.c, modifier$iv$iv);
            // Text uses the foreground state color, size u21.u(14), and mn0.X when selected or
            // mn0.V otherwise. The 1 is passed in the position NavRow's trailing text also fills
            // with 1.
            gp2.b(label, null, Chip$lambda$1(state$iv2), u21.u(14), selected ? mn0.X : mn0.V, null, 0L, null, 0L, 0, false, 1, 0, null, $composer, 14 & $dirty | 24576, 24576, 245674);
            $composer.p(true);
        } else {
            $composer.R();
        }
        t02 scope = $composer.r();
        if (scope != null) {
            ho0 restartLongClick = onLongClick2;
            scope.d = (nextComposer, nextChanged) -> Chip$lambda$5(label, selected, onClick, restartLongClick, $changed, $default, (t30) nextComposer, (Integer) nextChanged);
        }
    }

    /**
     * Reads the fill color: the qg2 value is unwrapped from mz to its raw long a. The next two
     * readers do the same for the text and border states.
     */
    private static final long Chip$lambda$0(qg2 state) {
        return ((mz) state.getValue()).a;
    }

    private static final long Chip$lambda$1(qg2 state) {
        return ((mz) state.getValue()).a;
    }

    private static final long Chip$lambda$2(qg2 state) {
        return ((mz) state.getValue()).a;
    }

    private static final qu2 Chip$lambda$5(String label, boolean selected, ho0 onClick, ho0 onLongClick, int $changed, int $default, t30 t, int i) {
        Chip(label, selected, onClick, onLongClick, t, q21.w($changed | 1), $default);
        return qu2.a;
    }

    /**
     * Applies ge1.q to a fresh ug1.a and chains the result onto the receiver with c(). All three
     * arguments are null-checked, and ge1.q receives onLongClick before onClick.
     */
    public static final xg1 combinedClickableCompat(xg1 $this$chipBorder, ho0 onClick, ho0 onLongClick) {
        $this$chipBorder.getClass();
        onClick.getClass();
        onLongClick.getClass();
        return $this$chipBorder.c(ge1.q(ug1.a, onLongClick, onClick));
    }

    /**
     * Lays out a 60.0f-minimum row with a title, an optional subtitle and a trailing switch;
     * tapping the row flips checked. title and onCheckedChange are required, subtitle may be null,
     * and enabled defaults to true ($default bit 16).
     */
    public static final void SwitchRow(String title, String subtitle, boolean checked, jo0 onCheckedChange, boolean enabled, t30 composer, int $changed, int $default) {
        title.getClass();
        onCheckedChange.getClass();
        bq0 $composer = (bq0) composer;
        $composer.X(-934954132);
        int $dirty;
        if (($changed & 6) == 0) {
            $dirty = ($composer.f(title) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        if (($changed & 48) == 0) {
            $dirty |= $composer.f(subtitle) ? 32 : 16;
        }
        if (($changed & 384) == 0) {
            $dirty |= $composer.g(checked) ? 256 : 128;
        }
        if (($changed & 3072) == 0) {
            $dirty |= $composer.h(onCheckedChange) ? 2048 : 1024;
        }
        int defaultEnabled = $default & 16;
        if (defaultEnabled != 0) {
            $dirty |= 24576;
        } else if (($changed & 24576) == 0) {
            $dirty |= $composer.g(enabled) ? 16384 : 8192;
        }
        if ($composer.O($dirty & 1, ($dirty & 9363) != 9362)) {
            if (defaultEnabled != 0) {
                enabled = true;
            }
            NbColors c = Nb.INSTANCE.getC($composer, 6);
            ug1 base = ug1.a;
            xg1 xg1VarC = vd2.d(vd2.b(base, 1.0f), 60.0f, 2);
            // The cached toggle callback is rebuilt when `checked` or the callback changed
            int invalid = (($dirty & 896) == 256 ? 1 : 0) | (($dirty & 7168) == 2048 ? 1 : 0);
            Object toggle = $composer.L();
            if (invalid != 0 || toggle == s30.a) {
                toggle = new ux(onCheckedChange, checked, 1);
                $composer.f0(toggle);
            }
            // The row click passes enabled to ge1.p, so a disabled row ignores taps. bt2.C then
            // adds 16.0f and 8.0f.
            xg1 switchModifier = bt2.C(ge1.p(xg1VarC, enabled, null, (ho0) toggle, 14), 16.0f, 8.0f);
            ek verticalAlignment = g2.f0;
            z42 rowMaskerVO = y42.a(g7.e, verticalAlignment, $composer, 48);
            int materializeModifier_2 = Long.hashCode($composer.T);
            rt1 currentRecomposeScope = $composer.l();
            xg1 modifierVO = ge1.C($composer, switchModifier);
            m30.j.getClass();
            l40 set = l30.b;
            $composer.Z();
            if ($composer.S) {
                $composer.k(set);
            } else {
                $composer.i0();
            }
            sc setPolicy = l30.e;
            u01.A($composer, setPolicy, rowMaskerVO);
            sc setLocals = l30.d;
            u01.A($composer, setLocals, currentRecomposeScope);
            Integer hashBox = materializeModifier_2;
            sc setHash = l30.f;
            u01.A($composer, setHash, hashBox);
            m6 hashUpdate = l30.g;
            u01.y($composer, hashUpdate);
            sc setModifier = l30.c;
            u01.A($composer, setModifier, modifierVO);
            // e61(1.0f, true) is the modifier of the inner text column; NavRow and every Segmented
            // item use the same value.
            e61 e61Var = new e61(1.0f, true);
            c00 columnMaskerVO = a00.a(g7.f, g2.h0, $composer, 0);
            int materializeModifier_22 = Long.hashCode($composer.T);
            rt1 currentRecomposeScope2 = $composer.l();
            xg1 modifierVO2 = ge1.C($composer, e61Var);
            $composer.Z();
            if ($composer.S) {
                $composer.k(set);
            } else {
                $composer.i0();
            }
            u01.A($composer, setPolicy, columnMaskerVO);
            u01.A($composer, setLocals, currentRecomposeScope2);
            // x60.q receives the hash, the l30.f setter and l30.g in one call, where the outer row
            // used a boxed hash plus separate u01.A and u01.y calls.
            x60.q(materializeModifier_22, $composer, setHash, $composer, hashUpdate);
            u01.A($composer, setModifier, modifierVO2);
            NbType type = NbType.INSTANCE;
            xp2 title2 = type.getBody();
            // The title takes the text color while enabled and falls back to muted when disabled.
            gp2.b(title, null, enabled ? c.getText_0d7_KjU() : c.getMuted_0d7_KjU(), 0L, null, null, 0L, null, 0L, 0, false, 0, 0, title2, $composer, $dirty & 14, 0, 131066);
            // The subtitle is shown only when it is non-null and non-empty, so "" and null give
            // the same layout. Each branch opens its own W key, and the p(false) after them closes
            // whichever ran before p(true) closes the column.
            if (subtitle != null && subtitle.length() != 0) {
                $composer.W(-959079316);
                xp2 small = type.getSmall();
                // 14 & $dirty >> 3 moves the subtitle slot (48) down to the first slot for its own
                // gp2.b call.
                gp2.b(subtitle, null, c.getMuted_0d7_KjU(), 0L, null, null, 0L, null, 0L, 0, false, 0, 0, small, $composer, 14 & $dirty >> 3, 0, 131066);
            } else {
                $composer.W(-959033188);
            }
            $composer.p(false);
            $composer.p(true);
            // A 12.0f spacer from vd2.k separates the text column from the switch.
            u01.f($composer, vd2.k(base, 12.0f));
            long accentStrong_0d7_KjU = c.getAccentStrong_0d7_KjU();
            long thumbColor = mz.c;
            long card_0d7_KjU = c.getCard_0d7_KjU();
            long muted_0d7_KjU = c.getMuted_0d7_KjU();
            // The switch receives checked and onCheckedChange directly, so it reports its own new
            // value alongside the row's inverted toggle. Its colors come from a11.n with mz.c,
            // accentStrong, muted, card and muted. $dirty >> 6 & 126 moves the checked and
            // callback slots down to positions one and two.
            el2.a(checked, onCheckedChange, null, enabled,
                    a11.n(thumbColor, accentStrong_0d7_KjU, c.getMuted_0d7_KjU(), card_0d7_KjU, muted_0d7_KjU, $composer), $composer,
                    $dirty >> 6 & 126 | $dirty & 57344, 76);
            $composer.p(true);
        } else {
            $composer.R();
        }
        t02 scope = $composer.r();
        if (scope != null) {
            // The restart holder h20 keeps the resolved enabled value, so a restart after a
            // default run passes true explicitly.
            scope.d = new h20(title, subtitle, checked, onCheckedChange, enabled, $changed, $default);
        }
    }

    /**
     * Wraps a 22.0f icon in the clickable content of j80.c. icon, contentDescription and onClick
     * are required; tint defaults to the theme text color ($default bit 8).
     */
    public static final void BarIcon_ww6aTOc(ew0 icon, String contentDescription, ho0 onClick, long tint, t30 composer, int $changed, int $default) {
        icon.getClass();
        contentDescription.getClass();
        onClick.getClass();
        bq0 $composer = (bq0) composer;
        $composer.X(1733177143);
        int $dirty;
        if (($changed & 6) == 0) {
            $dirty = ($composer.f(icon) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        if (($changed & 48) == 0) {
            $dirty |= $composer.f(contentDescription) ? 32 : 16;
        }
        if (($changed & 384) == 0) {
            $dirty |= $composer.h(onClick) ? 256 : 128;
        }
        if (($changed & 3072) == 0) {
            // The tint slot reports 2048 only when a tint was given and e(tint) returns true; an
            // omitted tint always reports 1024.
            $dirty |= ($default & 8) == 0 && $composer.e(tint) ? 2048 : 1024;
        }
        if ($composer.O($dirty & 1, ($dirty & 1171) != 1170)) {
            $composer.T();
            if (($changed & 1) != 0 && !$composer.y()) {
                $composer.R();
                if (($default & 8) != 0) {
                    // -7169 is ~7168, so this clears the whole tint slot whenever the default
                    // applies, whether or not the default is re-evaluated here.
                    $dirty &= -7169;
                }
            } else if (($default & 8) != 0) {
                // The default tint is read from the theme inside the composition, so it follows
                // the current NbColors each time this runs.
                tint = Nb.INSTANCE.getC($composer, 6).getText_0d7_KjU();
                $dirty &= -7169;
            }
            $composer.q();
            // $dirty >> 6 & 14 moves the onClick slot (bits 7 to 9) to the first slot for j80.c,
            // and 1572864 sets both bits of the content slot. The content is u7 holding icon,
            // description and tint.
            j80.c($dirty >> 6 & 14 | 1572864, j80.Q(321708505, new u7(icon, contentDescription, tint), $composer), $composer, onClick, null, null, null, false);
        } else {
            $composer.R();
        }
        t02 scope = $composer.r();
        if (scope != null) {
            scope.d = new x10(icon, contentDescription, onClick, tint, $changed, $default, 0);
        }
    }

    /**
     * Icon content: tu0.a gets the icon, description, size vd2.g(ug1.a, 22.0f) and tint, and is
     * bypassed when the first slot reads 2 and bit 0 is clear. barIconContent forwards here.
     */
    private static final qu2 BarIcon_ww6aTOc$lambda$0(ew0 icon, String contentDescription, long tint, t30 t, int i) {
        boolean shouldCompose = (i & 3) != 2;
        int forceBit = i & 1;
        bq0 $composer = (bq0) t;
        if ($composer.O(forceBit, shouldCompose)) {
            tu0.a(icon, contentDescription, vd2.g(ug1.a, 22.0f), tint, $composer, 384, 0);
        } else {
            $composer.R();
        }
        return qu2.a;
    }

    private static final qu2 BarIcon_ww6aTOc$lambda$1(ew0 icon, String contentDescription, ho0 onClick, long tint, int $changed, int $default, t30 t, int i) {
        BarIcon_ww6aTOc(icon, contentDescription, onClick, tint, t, q21.w($changed | 1), $default);
        return qu2.a;
    }

    /**
     * Centers a bold title above a muted message in a full-width column. title and message are
     * required, and modifier is omitted with $default bit 4.
     */
    public static final void EmptyHint(String title, String message, xg1 modifier, t30 composer, int $changed, int $default) {
        title.getClass();
        message.getClass();
        bq0 $composer = (bq0) composer;
        $composer.X(-307008348);
        int $dirty;
        if (($changed & 6) == 0) {
            $dirty = ($composer.f(title) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        if (($changed & 48) == 0) {
            $dirty |= $composer.f(message) ? 32 : 16;
        }
        int defaultModifier = $default & 4;
        xg1 modifier2;
        if (defaultModifier != 0) {
            $dirty |= 384;
            modifier2 = modifier;
        } else if (($changed & 384) == 0) {
            modifier2 = modifier;
            $dirty |= $composer.f(modifier) ? 256 : 128;
        } else {
            modifier2 = modifier;
        }
        // 146 = 2 + 16 + 128, the low bits of the title, message and modifier slots.
        if ($composer.O($dirty & 1, ($dirty & 147) != 146)) {
            if (defaultModifier != 0) {
                modifier2 = ug1.a;
            }
            // Width fill 1.0f, then bt2.D with 48.0f and mask 1.
            xg1 $this$EmptyHint_u24lambda_u240 = bt2.D(vd2.b(modifier2, 1.0f), 0.0f, 48.0f, 1);
            dk g = g2.i0;
            // The column arrangement is qf(6.0f, true, mf(0)) with alignment g2.i0; 54 fills both
            // bits of the first two slots for a00.a.
            c00 columnMaskerVO = a00.a(new qf(6.0f, true, new mf(0)), g, $composer, 54);
            int materializeModifier_2 = Long.hashCode($composer.T);
            rt1 currentRecomposeScope = $composer.l();
            xg1 modifierVO = ge1.C($composer, $this$EmptyHint_u24lambda_u240);
            m30.j.getClass();
            l40 set = l30.b;
            $composer.Z();
            if ($composer.S) {
                $composer.k(set);
            } else {
                $composer.i0();
            }
            u01.A($composer, l30.e, columnMaskerVO);
            u01.A($composer, l30.d, currentRecomposeScope);
            Integer hashBox = materializeModifier_2;
            u01.A($composer, l30.f, hashBox);
            u01.y($composer, l30.g);
            u01.A($composer, l30.c, modifierVO);
            NbType type = NbType.INSTANCE;
            xp2 bodyBold = type.getBodyBold();
            Nb nb = Nb.INSTANCE;
            gp2.b(title, null, nb.getC($composer, 6).getText_0d7_KjU(), 0L, null, null, 0L, null, 0L, 0, false, 0, 0, bodyBold, $composer, $dirty & 14, 0, 131066);
            xp2 small = type.getSmall();
            // $dirty >> 3 & 14 shifts the message slot (48) down so the second text gets its own
            // change bits in slot one.
            gp2.b(message, null, nb.getC($composer, 6).getMuted_0d7_KjU(), 0L, null, null, 0L, null, 0L, 0, false, 0, 0, small, $composer, $dirty >> 3 & 14, 0, 131066);
            $composer.p(true);
        } else {
            $composer.R();
        }
        t02 scope = $composer.r();
        if (scope != null) {
            scope.d = new ql(title, message, modifier2, $changed, $default);
        }
    }

    private static final qu2 EmptyHint$lambda$1(String title, String message, xg1 modifier, int $changed, int $default, t30 t, int i) {
        EmptyHint(title, message, modifier, t, q21.w($changed | 1), $default);
        return qu2.a;
    }

    /**
     * Lays out a tappable 60.0f-minimum row with a title, an optional subtitle, optional trailing
     * text and a chevron icon. subtitle defaults to null ($default 2) and trailing to "" ($default
     * 4). title and onClick must be non-null.
     */
    public static final void NavRow(String title, String subtitle, String trailing, ho0 onClick, t30 composer, int $changed, int $default) {
        title.getClass();
        onClick.getClass();
        bq0 $composer = (bq0) composer;
        $composer.X(-1620631061);
        int $dirty;
        if (($changed & 6) == 0) {
            $dirty = ($composer.f(title) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        int defaultSubtitle = $default & 2;
        String str4;
        if (defaultSubtitle != 0) {
            $dirty |= 48;
            str4 = subtitle;
        } else if (($changed & 48) == 0) {
            str4 = subtitle;
            $dirty |= $composer.f(subtitle) ? 32 : 16;
        } else {
            str4 = subtitle;
        }
        int defaultTrailing = $default & 4;
        String str5;
        if (defaultTrailing != 0) {
            $dirty |= 384;
            str5 = trailing;
        } else if (($changed & 384) == 0) {
            str5 = trailing;
            $dirty |= $composer.f(trailing) ? 256 : 128;
        } else {
            str5 = trailing;
        }
        if (($changed & 3072) == 0) {
            $dirty |= $composer.h(onClick) ? 2048 : 1024;
        }
        if ($composer.O($dirty & 1, ($dirty & 1171) != 1170)) {
            if (defaultSubtitle != 0) {
                str4 = null;
            }
            // Because trailing defaults to "" rather than null, the str5.length() check below
            // never meets null when the default applies.
            str5 = defaultTrailing != 0 ? "" : str5;
            NbColors c = Nb.INSTANCE.getC($composer, 6);
            ug1 base = ug1.a;
            // Unlike SwitchRow, the click is built with false as the second argument of ge1.p, the
            // same value TopBar and NbCard pass.
            xg1 rowModifier = bt2.C(ge1.p(vd2.d(vd2.b(base, 1.0f), 60.0f, 2), false, null, onClick, 15), 16.0f, 8.0f);
            ek g = g2.f0;
            z42 rowMaskerVO = y42.a(g7.e, g, $composer, 48);
            int materializeModifier_2 = Long.hashCode($composer.T);
            rt1 currentRecomposeScope = $composer.l();
            xg1 modifierVO = ge1.C($composer, rowModifier);
            m30.j.getClass();
            l40 set = l30.b;
            $composer.Z();
            if ($composer.S) {
                $composer.k(set);
            } else {
                $composer.i0();
            }
            sc sc = l30.e;
            u01.A($composer, sc, rowMaskerVO);
            sc sc2 = l30.d;
            u01.A($composer, sc2, currentRecomposeScope);
            Integer hashBox = materializeModifier_2;
            sc sc3 = l30.f;
            u01.A($composer, sc3, hashBox);
            m6 hashUpdate = l30.g;
            u01.y($composer, hashUpdate);
            sc sc4 = l30.c;
            u01.A($composer, sc4, modifierVO);
            e61 e61Var = new e61(1.0f, true);
            c00 columnMaskerVO = a00.a(g7.f, g2.h0, $composer, 0);
            int materializeModifier_22 = Long.hashCode($composer.T);
            rt1 currentRecomposeScope2 = $composer.l();
            xg1 modifierVO2 = ge1.C($composer, e61Var);
            $composer.Z();
            if ($composer.S) {
                $composer.k(set);
            } else {
                $composer.i0();
            }
            u01.A($composer, sc, columnMaskerVO);
            u01.A($composer, sc2, currentRecomposeScope2);
            x60.q(materializeModifier_22, $composer, sc3, $composer, hashUpdate);
            u01.A($composer, sc4, modifierVO2);
            NbType type = NbType.INSTANCE;
            xp2 body = type.getBody();
            gp2.b(title, null, c.getText_0d7_KjU(), 0L, null, null, 0L, null, 0L, 0, false, 0, 0, body, $composer, $dirty & 14, 0, 131066);
            // Null and empty subtitles both take the empty W branch, so callers may pass either.
            if (str4 != null && str4.length() != 0) {
                $composer.W(1671968205);
                xp2 small = type.getSmall();
                gp2.b(str4, null, c.getMuted_0d7_KjU(), 0L, null, null, 0L, null, 0L, 0, false, 0, 0, small, $composer, $dirty >> 3 & 14, 0, 131066);
            } else {
                $composer.W(1672014333);
            }
            $composer.p(false);
            $composer.p(true);
            // Trailing text is drawn only when non-empty, using the small style with size replaced
            // by u21.u(13) through xp2.a. It is offset by an 8.0f bt2.F inset, and its slot is
            // shifted down with $dirty >> 6 & 14 plus 48 for the modifier.
            if (str5.length() > 0) {
                $composer.W(-253868881);
                xp2 m = xp2.a(type.getSmall(), 0L, u21.u(13), null, null, 0L, 0L, null, 16777213);
                long jMuted_0d7_KjU2 = c.getMuted_0d7_KjU();
                gp2.b(str5, bt2.F(base, 8.0f, 0.0f, 0.0f, 0.0f, 14), jMuted_0d7_KjU2, 0L, null, null, 0L, null, 0L, 2, false, 1, 0, m, $composer, $dirty >> 6 & 14 | 48, 24960, 110584);
                $composer.p(false);
            } else {
                $composer.W(-253701357);
                $composer.p(false);
            }
            // The chevron always appears, with no content description, at size 18.0f after a 4.0f
            // inset, tinted muted.
            ew0 chevron = NbIcons.INSTANCE.getChevron();
            long muted_0d7_KjU2 = c.getMuted_0d7_KjU();
            tu0.a(chevron, null, vd2.g(bt2.F(base, 4.0f, 0.0f, 0.0f, 0.0f, 14), 18.0f), muted_0d7_KjU2, $composer, 432, 0);
            $composer.p(true);
        } else {
            $composer.R();
        }
        t02 scope = $composer.r();
        if (scope != null) {
            // The restart keeps the resolved str4 and str5, so after a default run it stores null
            // and "". Re-applying the defaults from $default yields the same values.
            scope.d = new e20(title, str4, str5, onClick, $changed, $default, 1);
        }
    }

    private static final qu2 NavRow$lambda$1(String title, String subtitle, String trailing, ho0 onClick, int $changed, int $default, t30 t, int i) {
        NavRow(title, subtitle, trailing, onClick, t, q21.w($changed | 1), $default);
        return qu2.a;
    }

    /**
     * Stacks a SectionTitle and a zero-padding NbCard holding content in a full-width column. It
     * has no $default parameter, so both arguments are required.
     */
    public static final void SettingsGroup(String title, yo0 content, t30 composer, int $changed) {
        title.getClass();
        content.getClass();
        bq0 $composer = (bq0) composer;
        $composer.X(-231733994);
        int $dirty;
        if (($changed & 6) == 0) {
            $dirty = ($composer.f(title) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        if (($changed & 48) == 0) {
            $dirty |= $composer.h(content) ? 32 : 16;
        }
        if ($composer.O($dirty & 1, ($dirty & 19) != 18)) {
            xg1 modifierN = vd2.b(ug1.a, 1.0f);
            c00 columnMaskerVO = a00.a(g7.f, g2.h0, $composer, 0);
            int materializeModifier_2 = Long.hashCode($composer.T);
            rt1 currentRecomposeScope = $composer.l();
            xg1 modifierVO = ge1.C($composer, modifierN);
            m30.j.getClass();
            l40 set = l30.b;
            $composer.Z();
            if ($composer.S) {
                $composer.k(set);
            } else {
                $composer.i0();
            }
            u01.A($composer, l30.e, columnMaskerVO);
            u01.A($composer, l30.d, currentRecomposeScope);
            Integer hashBox = materializeModifier_2;
            u01.A($composer, l30.f, hashBox);
            u01.y($composer, l30.g);
            u01.A($composer, l30.c, modifierVO);
            // $default 2 lets SectionTitle use ug1.a as its modifier.
            SectionTitle(title, null, $composer, $dirty & 14, 2);
            // $default 59 = 1 + 2 + 8 + 16 + 32 marks everything omitted except padding. The
            // explicit 0.0f elevation and 0L colors are therefore replaced by 20.0f and the card
            // and cardBorder colors, while the zero pr1 padding is kept. 1573248 = 1572864 + 384
            // fills the content and padding slots.
            NbCard_83Szm6w(null, null, new pr1(0.0f, 0.0f, 0.0f, 0.0f), 0.0f, 0L, 0L,
                    j80.Q(644889273, new qm(2, content), $composer), $composer, 1573248, 59);
            $composer.p(true);
        } else {
            $composer.R();
        }
        t02 scope = $composer.r();
        if (scope != null) {
            scope.d = new d20(title, content, $changed, 0);
        }
    }

    /**
     * Group body: checks the d00 receiver into slot one when the caller left it zero, then invokes
     * content with that receiver and i & 14. It is bypassed when (i & 19) equals 18.
     */
    private static final qu2 SettingsGroup$lambda$0$0(yo0 content, d00 $this$content, t30 t, int i) {
        $this$content.getClass();
        if ((i & 6) == 0) {
            i |= ((bq0) t).f($this$content) ? 4 : 2;
        }
        boolean shouldCompose = (i & 19) != 18;
        int forceBit = i & 1;
        bq0 $composer = (bq0) t;
        if ($composer.O(forceBit, shouldCompose)) {
            content.invoke($this$content, $composer, i & 14);
        } else {
            $composer.R();
        }
        return qu2.a;
    }

    private static final qu2 SettingsGroup$lambda$1(String title, yo0 content, int $changed, t30 t, int i) {
        SettingsGroup(title, content, t, q21.w($changed | 1));
        return qu2.a;
    }

    /**
     * Draws a 1.0f line in the line color through vw.i after a 16.0f bt2.F inset. With no
     * parameters, the run flag is simply $changed != 0.
     */
    public static final void RowDivider(t30 composer, int $changed) {
        bq0 $composer = (bq0) composer;
        $composer.X(-679985690);
        if ($composer.O($changed & 1, $changed != 0)) {
            long line_0d7_KjU = Nb.INSTANCE.getC($composer, 6).getLine_0d7_KjU();
            vw.i(bt2.F(ug1.a, 16.0f, 0.0f, 0.0f, 0.0f, 14), 1.0f, line_0d7_KjU, $composer, 54, 0);
        } else {
            $composer.R();
        }
        t02 scope = $composer.r();
        if (scope != null) {
            // d3 stores only $changed; the 1 in its second position matches nothing else in this
            // file.
            scope.d = new d3($changed, 1);
        }
    }

    private static final qu2 RowDivider$lambda$0(int $changed, t30 t, int i) {
        RowDivider(t, q21.w($changed | 1));
        return qu2.a;
    }

    /**
     * Inverts the captured checked value before calling back. For a row showing true, a tap
     * reports false.
     */
    private static final qu2 SwitchRow$lambda$0$0(jo0 onCheckedChange, boolean checked) {
        onCheckedChange.invoke(!checked);
        return qu2.a;
    }

    private static final qu2 SwitchRow$lambda$2(String title, String subtitle, boolean checked, jo0 onCheckedChange, boolean enabled, int $changed, int $default, t30 t, int i) {
        SwitchRow(title, subtitle, checked, onCheckedChange, enabled, t, q21.w($changed | 1), $default);
        return qu2.a;
    }

    /**
     * Draws a rounded card-colored track with a sliding highlight behind the item at
     * selectedIndex, one equal-width clickable label per list entry. list and onSelect are
     * required; modifier and itemHeight are omitted with $default bits 8 and 16, and itemHeight
     * falls back to 44.0f.
     */
    public static final void Segmented_FJfuzF0(List<String> list, int selectedIndex, jo0 onSelect, xg1 modifier, float itemHeight, t30 composer, int $changed, int $default) {
        int $dirty = $changed;
        list.getClass();
        onSelect.getClass();
        bq0 $composer = (bq0) composer;
        $composer.X(-1242779982);
        if (($changed & 6) == 0) {
            // The list slot is checked with f() when bit 8 of $changed is clear and with h() when
            // it is set.
            $dirty = ((($changed & 8) == 0 ? $composer.f(list) : $composer.h(list)) ? 4 : 2) | $changed;
        }
        if (($changed & 48) == 0) {
            $dirty |= $composer.d(selectedIndex) ? 32 : 16;
        }
        if (($changed & 384) == 0) {
            $dirty |= $composer.h(onSelect) ? 256 : 128;
        }
        int defaultModifier = $default & 8;
        xg1 modifier2;
        if (defaultModifier != 0) {
            $dirty |= 3072;
            modifier2 = modifier;
        } else if (($changed & 3072) == 0) {
            modifier2 = modifier;
            $dirty |= $composer.f(modifier) ? 2048 : 1024;
        } else {
            modifier2 = modifier;
        }
        int defaultHeight = $default & 16;
        if (defaultHeight != 0) {
            $dirty |= 24576;
        } else if (($changed & 24576) == 0) {
            $dirty |= $composer.c(itemHeight) ? 16384 : 8192;
        }
        if ($composer.O($dirty & 1, ($dirty & 9363) != 9362)) {
            if (defaultModifier != 0) {
                modifier2 = ug1.a;
            }
            if (defaultHeight != 0) {
                itemHeight = 44.0f;
            }
            NbColors c = Nb.INSTANCE.getC($composer, 6);
            // The track fills the width, is clipped by v42.a(16.0f), filled with the card color,
            // and padded 4.0f through bt2.B.
            xg1 xg1VarG = bt2.B(j80.g(hg.o(vd2.b(modifier2, 1.0f), v42.a(16.0f)), c.getCard_0d7_KjU(), o01.n), 4.0f);
            float height = itemHeight;
            // The lambda captures list, selectedIndex, height, the colors and onSelect, so the
            // track content always sees the values of this call.
            j80.a(xg1VarG, null,
                    j80.Q(912463772,
                    (yo0) (boxScope, innerComposer, innerChanged) -> Segmented_FJfuzF0$lambda$0(list, selectedIndex, height, c, onSelect, (rl) boxScope, (t30) innerComposer,
                    (Integer) innerChanged), $composer), $composer, 3072, 6);
        } else {
            $composer.R();
        }
        float restartHeight = itemHeight;
        t02 scope = $composer.r();
        if (scope != null) {
            xg1 restartModifier = modifier2;
            scope.d = (nextComposer, nextChanged) -> Segmented_FJfuzF0$lambda$1(list, selectedIndex, onSelect, restartModifier, restartHeight, $changed, $default, (t30) nextComposer, (Integer) nextChanged);
        }
    }

    /**
     * Track content: sizes the highlight from the receiver's width, then emits a row with one
     * boxed label per list entry.
     */
    private static final qu2 Segmented_FJfuzF0$lambda$0(List list, int selectedIndex, float itemHeight, NbColors colors, jo0 onSelect, rl segment,
            t30 t, int $changed) {
        segment.getClass();
        if (($changed & 6) == 0) {
            $changed |= ((bq0) t).f(segment) ? 4 : 2;
        }
        boolean shouldCompose = ($changed & 19) != 18;
        int forceBit = $changed & 1;
        bq0 $composer = (bq0) t;
        if ($composer.O(forceBit, shouldCompose)) {
            // Width of one segment; the indicator slides to selectedIndex * segmentWidth
            float segmentWidth = ((sl) segment).b() / list.size();
            // The target offset is segmentWidth times selectedIndex, with negatives treated as 0.
            // For example, a width of 300 over 3 items gives 100 per segment, and index 2 targets
            // 200. p01.N(0.8f, 400.0f) is the motion spec and "seg" is the label.
            qg2 indicatorOffset = dd.a(segmentWidth * (selectedIndex < 0 ? 0 : selectedIndex), p01.N(0.8f, 400.0f, null, 4), "seg", $composer, 432, 8);
            // A negative selectedIndex hides the highlight entirely. No label matches it either,
            // because item indices start at 0.
            if (selectedIndex >= 0) {
                $composer.W(360438842);
                // The highlight is moved by the animated offset via hz.K and sized segmentWidth by
                // itemHeight. It is clipped with v42.a(12.0f) and filled with accentSoft.
                jl.a(j80.g(hg.o(vd2.c(vd2.k(hz.K(Segmented_FJfuzF0$lambda$0$0(indicatorOffset)), segmentWidth), itemHeight), v42.a(12.0f)),
                        colors.getAccentSoft_0d7_KjU(), o01.n), $composer, 0);
                $composer.p(false);
            } else {
                $composer.W(360696390);
                $composer.p(false);
            }
            xg1 modifierF2 = vd2.b(ug1.a, 1.0f);
            z42 rowMaskerVO = y42.a(g7.e, g2.e0, $composer, 0);
            int materializeModifier_2 = Long.hashCode($composer.T);
            rt1 currentRecomposeScope = $composer.l();
            xg1 modifierVO = ge1.C($composer, modifierF2);
            m30.j.getClass();
            l40 set = l30.b;
            $composer.Z();
            if ($composer.S) {
                $composer.k(set);
            } else {
                $composer.i0();
            }
            u01.A($composer, l30.e, rowMaskerVO);
            u01.A($composer, l30.d, currentRecomposeScope);
            Integer hashBox = materializeModifier_2;
            u01.A($composer, l30.f, hashBox);
            u01.y($composer, l30.g);
            u01.A($composer, l30.c, modifierVO);
            $composer.W(-1568665097);
            Iterator it = list.iterator();
            int i3 = 0;
            while (it.hasNext()) {
                Object next = it.next();
                int i4 = i3 + 1;
                // i3 counts up from 0, so it can be negative only after int overflow. In that case
                // hz.P() runs and null is thrown.
                if (i3 < 0) {
                    hz.P();
                    throw null;
                }
                String label = (String) next;
                int isSelected;
                if (i3 == selectedIndex) {
                    isSelected = 1;
                } else {
                    isSelected = 0;
                }
                // Each item's text color is its own sd2.a state under the "segc" label, targeting
                // accentInk for the selected index and muted for the rest.
                qg2 state$iv = sd2.a(isSelected != 0 ? colors.getAccentInk_0d7_KjU() : colors.getMuted_0d7_KjU(), null, "segc", $composer,
                        384, 10);
                xg1 modifierC2 = hg.o(vd2.c(new e61(1.0f, true), itemHeight), v42.a(12.0f));
                // The click holder f20(onSelect, i3, 0) is rebuilt when f(onSelect) or d(i3)
                // returns true or when L() yields s30.a. Otherwise the stored instance is reused,
                // so each position keeps its own handler.
                boolean invalid = $composer.f(onSelect) | $composer.d(i3);
                Object onItemClick = $composer.L();
                if (invalid || onItemClick == s30.a) {
                    onItemClick = new f20(onSelect, i3, 0);
                    $composer.f0(onItemClick);
                }
                xg1 xg1VarP = ge1.p(modifierC2, false, null, (ho0) onItemClick, 15);
                oe1 alignment = jl.c(g2.Z, false);
                int materializeModifier_22 = Long.hashCode($composer.T);
                rt1 currentRecomposeScope2 = $composer.l();
                xg1 modifierVO2 = ge1.C($composer, xg1VarP);
                m30.j.getClass();
                l40 set2 = l30.b;
                $composer.Z();
                if ($composer.S) {
                    $composer.k(set2);
                } else {
                    $composer.i0();
                }
                u01.A($composer, l30.e, alignment);
                u01.A($composer, l30.d, currentRecomposeScope2);
                Integer hashBox2 = materializeModifier_22;
                u01.A($composer, l30.f, hashBox2);
                u01.y($composer, l30.g);
                u01.A($composer, l30.c, modifierVO2);
                // Labels use size u21.u(14) and mn0.X when selected, mn0.W otherwise. The fixed
                // 24576 matches the flags Chip passes with its weight.
                gp2.b(label, null, Segmented_FJfuzF0$lambda$0$1$0$0(state$iv), u21.u(14), isSelected != 0 ? mn0.X : mn0.W, null, 0L,
                        null, 0L, 0, false, 0, 0, null, $composer, 24576, 0, 262058);
                $composer.p(true);
                i3 = i4;
            }
            // p(false) closes the W(-1568665097) block around the loop, and p(true) closes the
            // row.
            $composer.p(false);
            $composer.p(true);
        } else {
            $composer.R();
        }
        return qu2.a;
    }

    /**
     * Reads the animated offset as a bd0 and returns its float field i.
     */
    private static final float Segmented_FJfuzF0$lambda$0$0(qg2 $settledCenterFrac$delegate) {
        return ((bd0) $settledCenterFrac$delegate.getValue()).i;
    }

    private static final long Segmented_FJfuzF0$lambda$0$1$0$0(qg2 $segText$delegate) {
        return ((mz) $segText$delegate.getValue()).a;
    }

    /**
     * Passes the item index stored at build time to onSelect; onSegmentClick forwards here.
     */
    private static final qu2 Segmented_FJfuzF0$lambda$0$1$0$1$0(jo0 onSelect, int index) {
        onSelect.invoke(index);
        return qu2.a;
    }

    private static final qu2 Segmented_FJfuzF0$lambda$1(List list, int selectedIndex, jo0 onSelect, xg1 modifier, float itemHeight, int $changed, int $default, t30 t, int i) {
        Segmented_FJfuzF0(list, selectedIndex, onSelect, modifier, itemHeight, t, q21.w($changed | 1), $default);
        return qu2.a;
    }

    private static final qu2 TopBar$lambda$1(String title, xg1 modifier, xo0 navIcon, yo0 actions, int $changed, int $default, t30 t, int i) {
        TopBar(title, modifier, navIcon, actions, t, q21.w($changed | 1), $default);
        return qu2.a;
    }

    /**
     * Draws a rounded track in the line color with an inner bar whose width follows fraction.
     * Despite its name, borderColor fills the inner bar and defaults to the accent color ($default
     * 4). height defaults to 6.0f ($default 8). fraction is the only required argument.
     */
    public static final void UsageBar_MBs18nI(float fraction, xg1 modifier, long borderColor, float height, t30 composer, int $changed, int $default) {
        int $dirty = $changed;
        bq0 $composer = (bq0) composer;
        $composer.X(-2024402755);
        if (($changed & 6) == 0) {
            $dirty = ($composer.c(fraction) ? 4 : 2) | $changed;
        }
        int defaultModifier = $default & 2;
        xg1 modifier2;
        if (defaultModifier != 0) {
            $dirty |= 48;
            modifier2 = modifier;
        } else if (($changed & 48) == 0) {
            modifier2 = modifier;
            $dirty |= $composer.f(modifier) ? 32 : 16;
        } else {
            modifier2 = modifier;
        }
        if (($changed & 384) == 0) {
            int colorBits;
            // The color slot reports 256 only when a color was given and e() returns true; an
            // omitted color always reports 128.
            if (($default & 4) == 0 && $composer.e(borderColor)) {
                colorBits = 256;
            } else {
                colorBits = 128;
            }
            $dirty |= colorBits;
        }
        int defaultHeight = $default & 8;
        if (defaultHeight != 0) {
            $dirty |= 3072;
        } else if (($changed & 3072) == 0) {
            $dirty |= $composer.c(height) ? 2048 : 1024;
        }
        if ($composer.O($dirty & 1, ($dirty & 1171) != 1170)) {
            $composer.T();
            xg1 base = ug1.a;
            if (($changed & 1) != 0 && !$composer.y()) {
                $composer.R();
            } else {
                if (defaultModifier != 0) {
                    modifier2 = base;
                }
                if (($default & 4) != 0) {
                    borderColor = Nb.INSTANCE.getC($composer, 6).getAccent_0d7_KjU();
                }
                if (defaultHeight != 0) {
                    height = 6.0f;
                }
            }
            $composer.q();
            // fraction goes through l11.j with 0.0f and 1.0f before dd.b, and the returned state
            // is read by UsageBar_MBs18nI$lambda$0 when sizing the inner bar.
            qg2 settledFraction$delegate = dd.b(l11.j(fraction, 0.0f, 1.0f), null, "bar", $composer, 3072, 22);
            xg1 modifierC = vd2.c(vd2.b(modifier2, 1.0f), height);
            // The corner value is half the height, so the default 6.0f bar uses v42.a(3.0f) for
            // both the track and the inner bar.
            float radius = height / 2.0f;
            xg1 $this$UsageBar_u24lambda_u241 = hg.o(modifierC, v42.a(radius));
            long line_0d7_KjU = Nb.INSTANCE.getC($composer, 6).getLine_0d7_KjU();
            ju0 circleShape = o01.n;
            xg1 modifier$iv$iv$iv$iv = j80.g($this$UsageBar_u24lambda_u241, line_0d7_KjU, circleShape);
            // The track box aligns its child with g2.V, which places the inner bar where its
            // growth starts.
            oe1 alignment = jl.c(g2.V, false);
            int materializeModifier_2 = Long.hashCode($composer.T);
            rt1 currentRecomposeScope = $composer.l();
            xg1 modifierVO = ge1.C($composer, modifier$iv$iv$iv$iv);
            m30.j.getClass();
            l40 set = l30.b;
            $composer.Z();
            if ($composer.S) {
                $composer.k(set);
            } else {
                $composer.i0();
            }
            u01.A($composer, l30.e, alignment);
            u01.A($composer, l30.d, currentRecomposeScope);
            Integer hashBox = materializeModifier_2;
            u01.A($composer, l30.f, hashBox);
            u01.y($composer, l30.g);
            u01.A($composer, l30.c, modifierVO);
            // The inner bar's width factor is the settled fraction from vd2.b, chained with vd2.b
            // from the modifier field and clipped with the same radius. For example, 0.25 on a
            // 200-wide track gives a bar a quarter of the track.
            jl.a(j80.g(hg.o(vd2.b(base, UsageBar_MBs18nI$lambda$0(settledFraction$delegate)).c(vd2.b), v42.a(radius)), borderColor, circleShape), $composer, 0);
            $composer.p(true);
        } else {
            $composer.R();
        }
        t02 scope = $composer.r();
        if (scope != null) {
            xg1 restartModifier = modifier2;
            long restartColor = borderColor;
            float restartHeight = height;
            scope.d = (nextComposer, nextChanged) -> UsageBar_MBs18nI$lambda$2(fraction, restartModifier, restartColor, restartHeight, $changed, $default, (t30) nextComposer, (Integer) nextChanged);
        }
    }

    /**
     * Unwraps the animated value from its Number box to a float.
     */
    private static final float UsageBar_MBs18nI$lambda$0(qg2 $settledFrac$delegate) {
        return ((Number) $settledFrac$delegate.getValue()).floatValue();
    }

    private static final qu2 UsageBar_MBs18nI$lambda$2(float fraction, xg1 modifier, long borderColor, float height, int $changed, int $default, t30 t, int i) {
        UsageBar_MBs18nI(fraction, modifier, borderColor, height, t, q21.w($changed | 1), $default);
        return qu2.a;
    }

    /**
     * The public static methods from here down only forward to the private lambda bodies above
     * with unchanged arguments, so their behavior is exactly that of the method they call.
     */
    public static qu2 restartTopBar(String title, xg1 modifier, xo0 navIcon, yo0 actions, int $changed, int $default, t30 t, int i) {
        return TopBar$lambda$1(title, modifier, navIcon, actions, $changed, $default, t, i);
    }

    public static qu2 barIconContent(ew0 icon, String contentDescription, long tint, t30 t, int i) {
        return BarIcon_ww6aTOc$lambda$0(icon, contentDescription, tint, t, i);
    }

    public static qu2 restartSwitchRow(String title, String subtitle, boolean checked, jo0 onCheckedChange, boolean enabled, int $changed, int $default, t30 t, int i) {
        return SwitchRow$lambda$2(title, subtitle, checked, onCheckedChange, enabled, $changed, $default, t, i);
    }

    /**
     * Forwards the captured index to onSelect through the Segmented click body.
     */
    public static qu2 onSegmentClick(jo0 onSelect, int index) {
        return Segmented_FJfuzF0$lambda$0$1$0$1$0(onSelect, index);
    }

    public static qu2 restartSettingsGroup(String title, yo0 content, int $changed, t30 t, int i) {
        return SettingsGroup$lambda$1(title, content, $changed, t, i);
    }

    public static qu2 restartNavRow(String title, String subtitle, String trailing, ho0 onClick, int $changed, int $default, t30 t, int i) {
        return NavRow$lambda$1(title, subtitle, trailing, onClick, $changed, $default, t, i);
    }

    public static qu2 settingsGroupContent(yo0 content, d00 $this$content, t30 t, int i) {
        return SettingsGroup$lambda$0$0(content, $this$content, t, i);
    }

    public static qu2 restartBarIcon(ew0 icon, String contentDescription, ho0 onClick, long tint, int $changed, int $default, t30 t, int i) {
        return BarIcon_ww6aTOc$lambda$1(icon, contentDescription, onClick, tint, $changed, $default, t, i);
    }

    public static qu2 nbCardContent(nr1 contentPadding, yo0 content, t30 t, int i) {
        return NbCard_83Szm6w$lambda$1(contentPadding, content, t, i);
    }

    public static qu2 restartEmptyHint(String title, String message, xg1 modifier, int $changed, int $default, t30 t, int i) {
        return EmptyHint$lambda$1(title, message, modifier, $changed, $default, t, i);
    }

    /**
     * Forwards to the SwitchRow toggle body, which reports !checked.
     */
    public static qu2 onSwitchClick(jo0 onCheckedChange, boolean checked) {
        return SwitchRow$lambda$0$0(onCheckedChange, checked);
    }

    public static qu2 restartRowDivider(int $changed, t30 t, int i) {
        return RowDivider$lambda$0($changed, t, i);
    }
}
