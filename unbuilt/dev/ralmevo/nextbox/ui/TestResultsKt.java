/*
 * Renders a profile's test results in a box. It shows a small progress indicator while pending and
 * the latency text otherwise. After that comes an animated speed chip, shown when the profile has
 * a stored speed or is current or waiting in the speed run read from Repo's flow. The chip's state
 * string picks its label in speedChipBody, and fadeTransitionBody supplies the fade used when that
 * string changes.
 */
package dev.ralmevo.nextbox.ui;

import dev.ralmevo.nextbox.data.Profile;
import dev.ralmevo.nextbox.data.Repo;
import dev.ralmevo.nextbox.ui.screens.HomeScreenKt;
import dev.ralmevo.nextbox.ui.theme.Nb;
import dev.ralmevo.nextbox.ui.theme.NbColors;

import unnamed.AlignmentHolder;
import unnamed.AnimatedSwitch;
import unnamed.Arrangement;
import unnamed.BasicText;
import unnamed.Bits;
import unnamed.BoxMeasure;
import unnamed.Color2;
import unnamed.ColorFilter;
import unnamed.Composable;
import unnamed.ComposableLambda;
import unnamed.Composer;
import unnamed.ComposerSetters;
import unnamed.ComposerState;
import unnamed.ContentLambda;
import unnamed.ContentScope;
import unnamed.ContentSwap;
import unnamed.ContentTransitionScope;
import unnamed.EmptyMarker;
import unnamed.EnterAnim;
import unnamed.ExitAnim;
import unnamed.FlowStates;
import unnamed.FontWeight;
import unnamed.Function1;
import unnamed.LayoutNodeHolder;
import unnamed.MeasurePolicy2;
import unnamed.Modifier;
import unnamed.ModifierCompanion;
import unnamed.ModifierMaterializer;
import unnamed.NodeFactory;
import unnamed.NodeKeys;
import unnamed.Pair;
import unnamed.ProgressIndicator;
import unnamed.ScopeUpdate;
import unnamed.ScreenContentLambda;
import unnamed.SizeModifiers;
import unnamed.StringConcat;
import unnamed.TextUnits;
import unnamed.TransitionLambda;
import unnamed.Unit;

public final class TestResultsKt {
    public static final void TestResults(Profile p, boolean pending, Modifier modifier, Composable $composer, int $changed, int $default) {
        // Throws NullPointerException at once if p is null, before any group is opened.
        p.getClass();
        Composer composer = (Composer) $composer;
        composer.c0(1307178169);
        int changed;
        // Each parameter owns a slot in $changed: bits 1-2 for p, 4-5 for pending, 7-8 for
        // modifier. An empty slot is filled here with 4, 32 or 256 when the composer comparison
        // returns true, and with 2, 16 or 128 when it returns false; for p, bit 3 chooses h over
        // f.
        if (($changed & 6) == 0) {
            changed = ((($changed & 8) == 0 ? composer.f(p) : composer.h(p)) ? 4 : 2) | $changed;
        } else {
            changed = $changed;
        }
        if (($changed & 48) == 0) {
            changed |= composer.g(pending) ? 32 : 16;
        }
        int defaultsInvalid = $default & 4;
        Modifier $default2 = modifier;
        // Bit 2 of $default means modifier was omitted, and its slot is set to 384. The skip test
        // then reads it like the 128 value, because 384 & 147 is 128.
        if (defaultsInvalid != 0) {
            changed |= 384;
        } else if (($changed & 384) == 0) {
            changed |= composer.f(modifier) ? 256 : 128;
        }
        // Example: p, pending and modifier all reported as 2, 16 and 128 give 146, so with bit 0
        // clear the second argument is false and the else branch calls V. Any slot showing 4, 32
        // or 256, or bit 0 set, runs the body.
        if (composer.S(changed & 1, (changed & 147) != 146)) {
            ModifierCompanion companion = ModifierCompanion.a;
            if (defaultsInvalid != 0) {
                $default2 = companion;
            }
            NbColors c = Nb.INSTANCE.getC(composer, 6);
            Repo.SpeedRun speedRun = (Repo.SpeedRun) FlowStates.l(Repo.INSTANCE.getSpeedRun(), composer).getValue();
            // A null speed run leaves both flags at 0, so only a stored speedAt can then show the
            // chip.
            int isTestingSpeed = (speedRun == null || speedRun.getCurrent() != p.getId()) ? 0 : 1;
            int isWaitingSpeed = (speedRun == null || !speedRun.getWaiting().contains(p.getId())) ? 0 : 1;
            // Example: speedAt 0 with the profile neither current nor waiting gives 0, and the
            // chip is left out.
            final int displaySpeed = (p.getSpeedAt() != 0L || isTestingSpeed != 0 || isWaitingSpeed != 0) ? 1 : 0;
            MeasurePolicy2 measurePolicy = BoxMeasure.a(Arrangement.c, AlignmentHolder.i0, composer, 48);
            int $changed2 = Long.hashCode(composer.T);
            ComposerState localMap = composer.l();
            Modifier modifier2 = ModifierMaterializer.Y(composer, $default2);
            LayoutNodeHolder.j.getClass();
            NodeFactory constructor = NodeKeys.b;
            // Opens the box node. It stays open until p(true) below, so the latency or spinner and
            // the chip become its children.
            composer.e0();
            if (composer.S) {
                composer.k(constructor);
            } else {
                composer.n0();
            }
            ComposerSetters.y(composer, NodeKeys.f, measurePolicy);
            ComposerSetters.y(composer, NodeKeys.e, localMap);
            ComposerSetters.y(composer, NodeKeys.g, Integer.valueOf($changed2));
            ComposerSetters.w(composer, NodeKeys.h);
            ComposerSetters.y(composer, NodeKeys.d, modifier2);
            // Each branch opens a group under its own key and closes it with p(false), so the
            // spinner and the latency text never share a group.
            if (pending) {
                composer.b0(-517614530);
                ProgressIndicator.a(SizeModifiers.h(companion, 16.0f), c.getAccent_0d7_KjU(), 2.0f, 0L, 0, 0.0f, composer, 390, 56);
                composer.p(false);
            } else {
                composer.b0(-517514803);
                HomeScreenKt.LatencyText(p.getLatency(), null, p.getLatencyError(), composer, 0, 2);
                composer.p(false);
            }
            if (displaySpeed != 0) {
                composer.b0(-517394647);
                // Priority is live, then wait, then bad when speedError is non-empty, then ok. A
                // profile that is both current and waiting shows live.
                String state = isTestingSpeed != 0 ? "live" : isWaitingSpeed != 0 ? "wait" : p.getSpeedError().length() > 0 ? "bad" : "ok";
                // remembered transition spec, created once
                Object remembered = composer.P();
                if (remembered == EmptyMarker.a) {
                    remembered = new TransitionLambda(28);
                    composer.k0(remembered);
                }
                Function1 transitionSpec = (Function1) remembered;
                // The state string is the animation target, labelled speed. The content lambda
                // captures the speed run, colors and profile as they are now.
                AnimatedSwitch.b(state, null, transitionSpec, null, "speed", null, ComposableLambda.z(-203898069, new ContentLambda(speedRun, c, p, 3), composer), composer, 1597824, 42);
                composer.p(false);
            } else {
                composer.b0(-516462477);
                composer.p(false);
            }
            composer.p(true);
        } else {
            composer.V();
        }
        ScopeUpdate endRestartGroup = composer.t();
        // The restart lambda keeps the resolved modifier and the original $changed, not the merged
        // flags.
        if (endRestartGroup != null) {
            endRestartGroup.d = new ScreenContentLambda(p, pending, $default2, $changed, $default, 2);
        }
    }

    /**
     * Incoming chip labels use Motion's fade-in and outgoing ones use its fade-out.
     */
    private static final ContentSwap fadeTransitionBody(ContentTransitionScope scope) {
        scope.getClass();
        Motion motion = Motion.INSTANCE;
        EnterAnim enter = motion.fadeIn();
        ExitAnim exit = motion.fadeOut();
        return new ContentSwap(enter, exit);
    }

    /**
     * Only the state slot is filled here. The skip test compares bits 0, 4 and 7 against 144.
     */
    private static final Unit speedChipBody(Repo.SpeedRun speedRun, NbColors c, Profile p, ContentScope scope, String state, Composable $composer, int $changed) {
        scope.getClass();
        state.getClass();
        if (($changed & 48) == 0) {
            $changed |= ((Composer) $composer).f(state) ? 32 : 16;
        }
        Composer composer = (Composer) $composer;
        if (composer.S($changed & 1, ($changed & 145) != 144)) {
            // label text and color for the current speed state
            Pair split = null;
            // Switches on the hash first and confirms each candidate with equals. A string with a
            // matching hash but different text therefore falls through to the ok case.
            int hashCode = state.hashCode();
            if (hashCode != 97285) {
                if (hashCode != 3322092) {
                    if (hashCode == 3641717 && state.equals("wait")) {
                        Pair pair = new Pair(I18nKt.T("\u7b49\u5f85\u4e2d"), new Color2(c.getMuted_0d7_KjU()));
                        split = pair;
                    }
                } else if (state.equals("live")) {
                    // Live shows a down arrow and the live reading, using 0 when the captured
                    // speed run is null.
                    Pair pair2 = new Pair(StringConcat.j("\u2193 ", FormatKt.fmtSpeed(speedRun != null ? speedRun.getLive() : 0L)), new Color2(c.getAccent_0d7_KjU()));
                    split = pair2;
                }
            } else if (state.equals("bad")) {
                Pair pair3 = new Pair(I18nKt.T("\u5931\u8d25"), new Color2(c.getBad_0d7_KjU()));
                split = pair3;
            }
            // Reached for ok and for any unmatched string: the stored speed, in the text color
            // adjusted with 0.72f.
            if (split == null) {
                split = new Pair(FormatKt.fmtSpeed(p.getSpeed()), new Color2(Color2.b(0.72f, c.getText_0d7_KjU())));
            }
            // The pair's first part is the text and its second part's color value is the text
            // color. Size 11 is passed through TextUnits.G with weight X.
            BasicText.b((String) split.i, null, ((Color2) split.U).a, TextUnits.G(11), FontWeight.X, ColorFilter.c, 0L, null, null, 0L, 0, false, 1, 0, null, composer, 1597440, 24576, 245546);
        } else {
            composer.V();
        }
        return Unit.a;
    }

    private static final Unit invokeTestResultsBody(Profile profile, boolean pending, Modifier modifier, int $changed, int $default, Composable $composer, int i) {
        // Bit 0 is forced on before Bits.D converts the flags, then TestResults runs again with
        // the captured arguments.
        int $changed2 = Bits.D($changed | 1);
        TestResults(profile, pending, modifier, $composer, $changed2, $default);
        return Unit.a;
    }

    public static Unit invokeTestResults(Profile profile, boolean pending, Modifier modifier, int $changed, int $default, Composable $composer, int i) {
        return invokeTestResultsBody(profile, pending, modifier, $changed, $default, $composer, i);
    }
    public static Unit speedChipContent(Repo.SpeedRun speedRun, NbColors c, Profile p, ContentScope scope, String state, Composable $composer, int $changed) {
        return speedChipBody(speedRun, c, p, scope, state, $composer, $changed);
    }
    public static ContentSwap fadeTransitionSpec(ContentTransitionScope scope) {
        return fadeTransitionBody(scope);
    }
}
