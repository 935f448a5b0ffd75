/*
 * Draws a numeric stepper row and a dialog for typing a number. NbStepper lays out a rounded row
 * with three children: a minus StepButton, a clickable value box whose number is animated with
 * slideTransitionBody and drawn by renderStepLabelBody, and a plus StepButton. The two buttons
 * jump to the nearest option below or above the current value in the options list. A remembered
 * Boolean state controls the dialog. While it is true, NbAlertDialog shows a digits-only field
 * checked against valueRange, and a value reaches onValueChange only when it parsed and lies in
 * range. openDialogAction, cancelAction, dismissAction and confirmClickAction all write that state
 * through setOpen, and the public static methods at the end forward one-to-one to the private
 * bodies.
 */
package dev.ralmevo.nextbox.ui;

import dev.ralmevo.nextbox.ui.theme.Nb;
import dev.ralmevo.nextbox.ui.theme.NbColors;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import unnamed.AlignmentHolder;
import unnamed.AnimSpec;
import unnamed.AnimatedSwitcher;
import unnamed.Arrangement;
import unnamed.BasicText;
import unnamed.BorderModifier;
import unnamed.BoxMeasurePolicy;
import unnamed.BoxPolicies;
import unnamed.ChangedFlags;
import unnamed.ClickableHelper;
import unnamed.ClipModifier;
import unnamed.ColorUtils;
import unnamed.Composable;
import unnamed.ComposableLambdas;
import unnamed.ComposerSetters;
import unnamed.ComposerState;
import unnamed.ConfirmAction;
import unnamed.ConfirmClick;
import unnamed.ConfirmGate;
import unnamed.ContentScope;
import unnamed.Coordinator;
import unnamed.CornerSpec;
import unnamed.EmptyKey;
import unnamed.EmptyMarker;
import unnamed.EnterAnim;
import unnamed.ErrorSlot;
import unnamed.ExitAnim;
import unnamed.FieldContentLambda;
import unnamed.FontWeights;
import unnamed.Function0;
import unnamed.Function1;
import unnamed.IconView;
import unnamed.ImageVector;
import unnamed.IntRange;
import unnamed.KeyHashHelper;
import unnamed.KeyboardConfig;
import unnamed.LabelSlot;
import unnamed.LayoutNodeHolder;
import unnamed.LayoutPolicy;
import unnamed.MeasurePolicy;
import unnamed.Modifier;
import unnamed.ModifierCompanion;
import unnamed.ModifierMaterializer;
import unnamed.MutableState;
import unnamed.MutableStateFactory;
import unnamed.NodeFactory;
import unnamed.NodeKey;
import unnamed.NodeKeys;
import unnamed.NodeSetter;
import unnamed.OffsetFunction;
import unnamed.OffsetTransform;
import unnamed.RoundedCorners;
import unnamed.ScopeUpdate;
import unnamed.Shape;
import unnamed.ShapeDefaults;
import unnamed.SizeModifiers;
import unnamed.SlideSpec;
import unnamed.SpecLambda;
import unnamed.SpringThreshold;
import unnamed.StateSetter;
import unnamed.StepAction;
import unnamed.StepButtonContent;
import unnamed.StepperSlot;
import unnamed.StringNumbers;
import unnamed.StringUtils;
import unnamed.TextChangeHandler;
import unnamed.TextUnits;
import unnamed.Thresholds;
import unnamed.TransitionData;
import unnamed.TransitionPair;
import unnamed.TransitionScope;
import unnamed.TransitionScopeImpl;
import unnamed.Unit;
import unnamed.VerticalAlignment;

/**
 * 数字步进器：由减按钮、当前数值、加按钮三部分组成。
 * <ul>
 *   <li>减按钮：跳到列表中比当前值小的上一个选项</li>
 *   <li>中间数值：点击弹出输入对话框，可直接输入并确认</li>
 *   <li>加按钮：跳到列表中比当前值大的下一个选项</li>
 * </ul>
 */
public final class StepperKt {
    /**
     * value, options, valueRange, formatValue and onValueChange are required, while modifier and
     * label are optional, with bits 0x20 and 0x40 of $default marking them as omitted. $changed
     * packs each parameter's state into a three-bit slot: value in bits 1–2, options in bits 4–5,
     * and so on up to label in bits 19–20. Bit 0 is a force flag; slots the caller left at zero
     * are filled in below by asking the composer.
     */
    public static final void NbStepper(int value, List<Integer> options, IntRange valueRange, Function1 formatValue,
            Function1 onValueChange, Modifier modifier, String label, Composable composer, int $changed,
            int $default) {
        int dirty = $changed;
        // These calls throw NullPointerException at once when a required argument is null, before
        // any group is started.
        options.getClass();
        valueRange.getClass();
        formatValue.getClass();
        onValueChange.getClass();
        Coordinator comp = (Coordinator) composer;
        comp.startRestartGroup(-1511763934);
        // Each of these blocks runs only when the caller left that slot at zero. The higher bit
        // (4, 32, 256, 2048, 16384) records a change and the lower one (2, 16, 128, 1024, 8192)
        // records no change.
        if (($changed & 6) == 0) {
            dirty = (comp.changed(value) ? 4 : 2) | $changed;
        }
        if (($changed & 0x30) == 0) {
            // Bit 0x40 of $changed chooses changedInstance instead of changed for comparing the
            // options list.
            dirty |= (($changed & 0x40) == 0 ? comp.changed(options) : comp.changedInstance(options)) ? 32 : 16;
        }
        if (($changed & 0x180) == 0) {
            dirty |= comp.changedInstance(valueRange) ? 256 : 128;
        }
        if (($changed & 0xc00) == 0) {
            dirty |= comp.changedInstance(formatValue) ? 2048 : 1024;
        }
        if (($changed & 0x6000) == 0) {
            dirty |= comp.changedInstance(onValueChange) ? 16384 : 8192;
        }
        int modifierDefault = $default & 0x20;
        Modifier modifier2;
        if (modifierDefault != 0) {
            // An omitted modifier gets both slot bits set, so it counts as unchanged and never
            // forces the body to run by itself.
            dirty |= 0x30000;
            modifier2 = modifier;
        } else if ((0x30000 & $changed) == 0) {
            modifier2 = modifier;
            dirty |= comp.changed(modifier) ? 131072 : 65536;
        } else {
            modifier2 = modifier;
        }
        int labelDefault = $default & 0x40;
        String label2;
        if (labelDefault != 0) {
            dirty |= 0x180000;
            label2 = label;
        } else if ((0x180000 & $changed) == 0) {
            label2 = label;
            dirty |= comp.changed(label) ? 1048576 : 524288;
        } else {
            label2 = label;
        }
        String finalLabel;
        // 0x92493 picks bit 0 plus the low bit of every slot. It equals 599186 (0x92492) only when
        // bit 0 is clear and all seven parameters reported no change, and only then may the
        // composer skip the body.
        if (comp.shouldExecute(dirty & 1, (0x92493 & dirty) != 599186)) {
            if (modifierDefault != 0) {
                modifier2 = ModifierCompanion.INSTANCE;
            }
            // Defaults are applied only in the executed branch. When skipped, modifier2 and label2
            // keep the raw arguments, which the restart lambda then receives.
            String label3 = labelDefault != 0 ? "" : label2;
            NbColors c = Nb.INSTANCE.getC(comp, 6);
            // The dialog flag is created once as false and read back from the same remembered slot
            // on later passes.
            Object rememberedValue = comp.rememberedValue();
            EmptyKey empty = EmptyMarker.EMPTY;
            if (rememberedValue == empty) {
                rememberedValue = MutableStateFactory.mutableStateOf(Boolean.FALSE);
                comp.updateRememberedValue(rememberedValue);
            }
            MutableState expandedState = (MutableState) rememberedValue;
            // 上一个比当前值小的选项
            ListIterator<Integer> backward = options.listIterator(options.size());
            Object previous;
            do {
                if (!backward.hasPrevious()) {
                    previous = null;
                    break;
                }
                previous = backward.previous();
            } while (((Number) previous).intValue() >= value);
            Integer prevOption = (Integer) previous;
            // 下一个比当前值大的选项
            Iterator<Integer> forward = options.iterator();
            Object next;
            do {
                if (!forward.hasNext()) {
                    next = null;
                    break;
                }
                next = forward.next();
            } while (((Number) next).intValue() <= value);
            Integer nextOption = (Integer) next;
            // The row is 42 high, clipped to corners of radius 14, filled with the card colour and
            // edged with a 1-wide border in the line colour. Clip and border share the same
            // corners so they line up, which is why the fill can use a plain rectangle.
            RoundedCorners corners = CornerSpec.rounded(14.0F);
            Modifier clipped = ClipModifier.clip(SizeModifiers.height(modifier2, 42.0F), corners);
            long cardColor = c.getCard_0d7_KjU();
            Shape shape = ShapeDefaults.RECTANGLE;
            Modifier rowModifier = BorderModifier.border(BorderModifier.background(clipped, cardColor, shape), 1.0F,
                    c.getLine_0d7_KjU(), corners);
            VerticalAlignment center = AlignmentHolder.CENTER_VERTICALLY;
            MeasurePolicy measurePolicy = LayoutPolicy.rowMeasurePolicy(Arrangement.START, center, comp, 48);
            int compoundKeyHash = Long.hashCode(comp.compoundKeyHash);
            ComposerState currentCompositionLocalMap = comp.currentCompositionLocalScope();
            Modifier materialized = ModifierMaterializer.materialize(comp, rowModifier);
            LayoutNodeHolder.COMPANION.getClass();
            NodeFactory factory = NodeKeys.CONSTRUCTOR;
            // Opens the row node: it is created on the first insertion and reused afterwards, and
            // then its measure policy, locals, key hash and modifier are written. It stays open
            // until the end(true) after the plus button, so all three children land inside this
            // row.
            comp.startReusableNode();
            if (comp.inserting) {
                comp.createNode(factory);
            } else {
                comp.useNode();
            }
            NodeKey setMeasurePolicy = NodeKeys.SET_MEASURE_POLICY;
            ComposerSetters.set(comp, setMeasurePolicy, measurePolicy);
            NodeKey setLocals = NodeKeys.SET_LOCALS;
            ComposerSetters.set(comp, setLocals, currentCompositionLocalMap);
            Integer keyHash = compoundKeyHash;
            NodeKey setKeyHash = NodeKeys.SET_KEY_HASH;
            ComposerSetters.set(comp, setKeyHash, keyHash);
            NodeSetter applyDeferred = NodeKeys.APPLY_DEFERRED;
            ComposerSetters.applyDeferred(comp, applyDeferred);
            NodeKey setModifier = NodeKeys.SET_MODIFIER;
            ComposerSetters.set(comp, setModifier, materialized);
            NbIcons icons = NbIcons.INSTANCE;
            ImageVector minus = icons.getMinus();
            String minusLabel = I18nKt.T("\u51cf\u5c11");
            boolean canDecrease = prevOption != null;
            boolean prevChanged = comp.changed(prevOption);
            // Bits 13–14 hold onValueChange's slot, and 16384 means it changed. The remembered
            // minus click is therefore rebuilt when either the callback or prevOption changes, and
            // reused otherwise.
            int callbackBits = dirty & 0xe000;
            boolean decreaseInvalid = prevChanged | callbackBits == 16384;
            Object decreaseClick = comp.rememberedValue();
            if (decreaseInvalid || decreaseClick == empty) {
                decreaseClick = new StepAction(prevOption, onValueChange, 1);
                comp.updateRememberedValue(decreaseClick);
            }
            StepButton(minus, minusLabel, canDecrease, (Function0) decreaseClick, comp, 0);
            // The value box has a minimum width of 88, fills the row height and is tinted with the
            // line colour at 25% alpha.
            Modifier valueModifier = BorderModifier.background(
                    SizeModifiers.widthIn(SizeModifiers.FILL_MAX_HEIGHT, 88.0F, 0.0F, 2),
                    ColorUtils.withAlpha(0.25F, c.getLine_0d7_KjU()), shape);
            // This click handler depends only on the remembered expandedState, so it is created
            // once and never rebuilt.
            Object openClick = comp.rememberedValue();
            if (openClick == empty) {
                openClick = new StateSetter(expandedState, 18);
                comp.updateRememberedValue(openClick);
            }
            Modifier clickableValue = ClickableHelper.clickable(valueModifier, false, null, (Function0) openClick, 15);
            BoxMeasurePolicy boxPolicy = BoxPolicies.boxPolicy(AlignmentHolder.CENTER, false);
            int boxKeyHash = Long.hashCode(comp.compoundKeyHash);
            ComposerState boxLocalMap = comp.currentCompositionLocalScope();
            Modifier boxMaterialized = ModifierMaterializer.materialize(comp, clickableValue);
            // Nested box node that centres the animated number. It is closed by end(true) before
            // the plus button is emitted, so that button becomes the row's third child rather than
            // a child of the box.
            comp.startReusableNode();
            if (comp.inserting) {
                comp.createNode(factory);
            } else {
                comp.useNode();
            }
            ComposerSetters.set(comp, setMeasurePolicy, boxPolicy);
            ComposerSetters.set(comp, setLocals, boxLocalMap);
            KeyHashHelper.setKeyHash(boxKeyHash, comp, setKeyHash, comp, applyDeferred);
            ComposerSetters.set(comp, setModifier, boxMaterialized);
            Integer boxedValue = value;
            // The transition spec is created once and the same instance is passed on every pass.
            Object transitionSpec = comp.rememberedValue();
            if (transitionSpec == empty) {
                transitionSpec = new SpecLambda(23);
                comp.updateRememberedValue(transitionSpec);
            }
            // The content is keyed by the current value, so every change of value runs the
            // transition between the old and new number. dirty & 0xe passes value's slot bits on
            // unchanged.
            AnimatedSwitcher.animatedContent(boxedValue, null, (Function1) transitionSpec, null, "stepper", null,
                    ComposableLambdas.rememberLambda(202870510, new StepperSlot(formatValue, c), comp), comp,
                    dirty & 0xe | 0x186180, 42);
            comp.end(true);
            ImageVector plus = icons.getPlus();
            String plusLabel = I18nKt.T("\u589e\u52a0");
            boolean canIncrease = nextOption != null;
            // Mirrors the minus button, using nextOption and 0 as the last StepAction argument; it
            // is rebuilt when the callback or nextOption changes.
            boolean increaseInvalid = callbackBits == 16384 | comp.changed(nextOption);
            Object increaseClick = comp.rememberedValue();
            if (increaseInvalid || increaseClick == empty) {
                increaseClick = new StepAction(nextOption, onValueChange, 0);
                comp.updateRememberedValue(increaseClick);
            }
            StepButton(plus, plusLabel, canIncrease, (Function0) increaseClick, comp, 0);
            // isValid stays true while the dialog is closed; only the dialog branch reads it.
            boolean isValid = true;
            comp.end(true);
            // The two branches use different group keys, so opening or closing the dialog replaces
            // one group with the other instead of updating it in place.
            if (isOpen(expandedState)) {
                comp.startReplaceGroup(69332464);
                Object textState = comp.rememberedValue();
                if (textState == empty) {
                    // Seeded with the value as decimal text, e.g. value 25 gives "25".
                    textState = MutableStateFactory.mutableStateOf(String.valueOf(value));
                    comp.updateRememberedValue(textState);
                }
                MutableState inputText = (MutableState) textState;
                // Valid means the text parsed and lies within valueRange, both ends included. With
                // range 1..100, "100" passes while "0" and "250" fail, and text that does not
                // parse is invalid with parsed left null.
                Integer parsed = StringNumbers.toIntOrNull(getText(inputText));
                if (parsed != null) {
                    int first = valueRange.first;
                    int last = valueRange.last;
                    int parsedValue = parsed;
                    if (first > parsedValue || parsedValue > last) {
                        isValid = false;
                    }
                } else {
                    isValid = false;
                }
                Object onDismissRequest = comp.rememberedValue();
                if (onDismissRequest == empty) {
                    onDismissRequest = new StateSetter(expandedState, 16);
                    comp.updateRememberedValue(onDismissRequest);
                }
                // Each slot lambda carries what its body needs. The ConfirmGate arguments match
                // renderConfirmButtonBody, and ErrorSlot gets the dialog state as
                // renderCancelButtonBody takes it. LabelSlot gets the label, and ConfirmAction
                // carries isValid, the text state and the range as renderInputFieldBody takes
                // them.
                KitKt.NbAlertDialog((Function0) onDismissRequest,
                        ComposableLambdas.rememberLambda(-102468413,
                                new ConfirmGate(isValid, onValueChange, parsed, expandedState, 1), comp),
                        ComposableLambdas.rememberLambda(-2036674812, new ErrorSlot(expandedState, 24), comp),
                        ComposableLambdas.rememberLambda(324086085, new LabelSlot(finalLabel = label3, 14), comp),
                        ComposableLambdas.rememberLambda(-1610120314,
                                new ConfirmAction(isValid, inputText, valueRange, 2), comp),
                        comp, 28086, 0);
                comp.end(false);
            } else {
                finalLabel = label3;
                comp.startReplaceGroup(70239648);
                comp.end(false);
            }
        } else {
            // Skipped: the children keep their previous output, and finalLabel takes the raw label
            // argument.
            comp.skipToGroupEnd();
            finalLabel = label2;
        }
        ScopeUpdate endRestartGroup = comp.endRestartGroup();
        // The restart block re-runs NbStepper with the original arguments, $changed and $default;
        // restartStepper adds the force bit.
        if (endRestartGroup != null) {
            Modifier restartModifier = modifier2;
            String restartLabel = finalLabel;
            endRestartGroup.block = (nextComposer, nextChanged) -> restartStepperLambda(value, options, valueRange,
                    formatValue, onValueChange, restartModifier, restartLabel, $changed, $default,
                    (Composable) nextComposer, (Integer) nextChanged);
        }
    }

    /**
     * Casts the dialog state's content to Boolean and unboxes it.
     */
    private static final boolean isOpen(MutableState expandedState) {
        return (Boolean) expandedState.getValue();
    }

    /**
     * Renders the dialog's confirm button. In changed, bit 0 forces execution, and a low pair
     * equal to 2 means nothing changed, so the body may be skipped. The click handler is rebuilt
     * whenever isValid, onValueChange or value changes, so a handler built for earlier text is
     * replaced.
     */
    private static final Unit renderConfirmButtonBody(boolean isValid, Function1 onValueChange, Integer value,
            MutableState expandedState, Composable composer, int changed) {
        boolean shouldRender = (changed & 3) != 2;
        int forceFlag = changed & 1;
        Coordinator comp = (Coordinator) composer;
        if (comp.shouldExecute(forceFlag, shouldRender)) {
            String text = I18nKt.T("\u786e\u5b9a");
            boolean invalid = comp.changed(isValid) | comp.changed(onValueChange) | comp.changed(value);
            Object rememberedValue = comp.rememberedValue();
            if (invalid || rememberedValue == EmptyMarker.EMPTY) {
                rememberedValue = new ConfirmClick(isValid, onValueChange, value, expandedState);
                comp.updateRememberedValue(rememberedValue);
            }
            KitKt.NbButton(text, (Function0) rememberedValue, null, null, isValid, null, comp, 0, 44);
        } else {
            comp.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Runs on a confirm click. Invalid input does nothing and the dialog stays open; valid input
     * is first reported through onValueChange and then the dialog is closed.
     */
    private static final Unit confirmClickAction(boolean isValid, Function1 onValueChange, Integer value,
            MutableState expandedState) {
        if (isValid) {
            onValueChange.invoke(value);
            setOpen(expandedState, false);
        }
        return Unit.INSTANCE;
    }

    /**
     * Renders the secondary cancel button. Its handler depends only on expandedState, so it is
     * created once.
     */
    private static final Unit renderCancelButtonBody(MutableState expandedState, Composable composer, int changed) {
        boolean shouldRender = (changed & 3) != 2;
        int forceFlag = changed & 1;
        Coordinator comp = (Coordinator) composer;
        if (comp.shouldExecute(forceFlag, shouldRender)) {
            String text = I18nKt.T("\u53d6\u6d88");
            Object rememberedValue = comp.rememberedValue();
            if (rememberedValue == EmptyMarker.EMPTY) {
                rememberedValue = new StateSetter(expandedState, 17);
                comp.updateRememberedValue(rememberedValue);
            }
            KitKt.NbButton(text, (Function0) rememberedValue, null, BtnKind.Secondary, false, null, comp, 3120, 52);
        } else {
            comp.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Closes the dialog without reporting anything; the typed text never reaches onValueChange.
     */
    private static final Unit cancelAction(MutableState expandedState) {
        setOpen(expandedState, false);
        return Unit.INSTANCE;
    }

    /**
     * Plain text body; only the text itself is supplied, every styling argument is left empty or
     * zero.
     */
    private static final Unit renderTextBody(String text, Composable composer, int changed) {
        boolean shouldRender = (changed & 3) != 2;
        int forceFlag = changed & 1;
        Coordinator comp = (Coordinator) composer;
        if (comp.shouldExecute(forceFlag, shouldRender)) {
            BasicText.text(text, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, comp, 0, 0,
                    262142);
        } else {
            comp.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Renders the input field. isError is raised only when the text is not empty and fails
     * validation, so a cleared field shows no error whatever isValid says.
     */
    private static final Unit renderInputFieldBody(boolean isValid, MutableState inputText, IntRange valueRange,
            Composable composer, int changed) {
        boolean shouldRender = (changed & 3) != 2;
        int forceFlag = changed & 1;
        Coordinator comp = (Coordinator) composer;
        if (comp.shouldExecute(forceFlag, shouldRender)) {
            String currentText = getText(inputText);
            boolean isError = getText(inputText).length() > 0 && !isValid;
            KeyboardConfig keyboardOptions = new KeyboardConfig(3, 0, 123);
            Modifier fieldModifier = SizeModifiers.fillMaxWidth(ModifierCompanion.INSTANCE, 1.0F);
            Object rememberedValue = comp.rememberedValue();
            if (rememberedValue == EmptyMarker.EMPTY) {
                // The change handler is bound to inputText, the same remembered state on every
                // pass, so it is created once.
                rememberedValue = new TextChangeHandler(inputText, 18);
                comp.updateRememberedValue(rememberedValue);
            }
            // The field fills the available width and gets an extra content slot built from
            // valueRange.
            KitKt.NbField(currentText, (Function1) rememberedValue, fieldModifier, false, false, null, null, null,
                    null, null, ComposableLambdas.rememberLambda(-429779958, new FieldContentLambda(19, valueRange),
                            comp),
                    isError, null, keyboardOptions, null, true, 0, 0, null, comp, 432, 199686, 480248);
        } else {
            comp.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    // 只保留数字，最多 6 位
    private static final Unit filterDigitsInputBody(MutableState inputText, String input) {
        // Keeps the characters for which Character.isDigit holds, in their order, then takes the
        // first six: "1a2b3" becomes "123" and "12345678" becomes "123456". With at most six
        // digits any parse is at most 999999, well inside int range.
        try {
            input.getClass();
            StringBuilder digits = new StringBuilder();
            int length = input.length();
            for (int i = 0; i < length; i++) {
                char ch = input.charAt(i);
                if (Character.isDigit(ch)) {
                    digits.append(ch);
                }
            }
            setText(inputText, StringUtils.take(6, digits.toString()));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Any Throwable is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fills the two %d placeholders of the translated format with valueRange's first and last, in
     * that order; range 1..100 gives 1 and 100.
     */
    private static final Unit renderRangeLabelBody(IntRange valueRange, Composable composer, int changed) {
        boolean shouldRender = (changed & 3) != 2;
        int forceFlag = changed & 1;
        Coordinator comp = (Coordinator) composer;
        if (comp.shouldExecute(forceFlag, shouldRender)) {
            BasicText.text(I18nKt.T("%d \u5230 %d", Integer.valueOf(valueRange.first),
                    Integer.valueOf(valueRange.last)), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, comp, 0, 0, 262142);
        } else {
            comp.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Restart entry: it ORs bit 0 into $changed so the re-run body executes instead of skipping.
     * $default is passed unchanged, so omitted parameters take their defaults again, and the
     * trailing changed argument is unused.
     */
    private static final Unit restartStepper(int value, List options, IntRange valueRange, Function1 formatValue,
            Function1 onValueChange, Modifier modifier, String label, int $changed, int $default,
            Composable composer, int changed) {
        NbStepper(value, options, valueRange, formatValue, onValueChange, modifier, label, composer,
                ChangedFlags.update($changed | 1), $default);
        return Unit.INSTANCE;
    }

    /**
     * Shared writer of the dialog flag used by the open, cancel, dismiss and confirm actions in
     * this class.
     */
    private static final void setOpen(MutableState expandedState, boolean open) {
        expandedState.setValue(open);
    }

    /**
     * A null value means there is no neighbouring option; the callback is then skipped, which
     * matches that button being drawn disabled.
     */
    private static final Unit emitIfPresentAction(Integer value, Function1 onValueChange) {
        if (value != null) {
            onValueChange.invoke(value);
        }
        return Unit.INSTANCE;
    }

    private static final Unit openDialogAction(MutableState expandedState) {
        setOpen(expandedState, true);
        return Unit.INSTANCE;
    }

    // 数值变大时新值从一侧滑入，变小时从另一侧滑入
    private static final TransitionPair slideTransitionBody(TransitionScope scope) {
        // Target and initial states are the new and old numbers, compared as ints, so an equal
        // value counts as not increasing.
        scope.getClass();
        TransitionScopeImpl scopeImpl = (TransitionScopeImpl) scope;
        boolean isIncreasing;
        if (((Number) scopeImpl.getTargetState()).intValue() > ((Number) scopeImpl.getInitialState()).intValue()) {
            isIncreasing = true;
        } else {
            isIncreasing = false;
        }
        Motion motion = Motion.INSTANCE;
        // The incoming number slides with base timing plus a fade-in, and the outgoing one slides
        // with fast timing plus a fade-out. Both offset functions receive the same direction flag.
        AnimSpec baseSpec = motion.base();
        OffsetFunction enterOffset = new OffsetFunction(5, isIncreasing);
        SpringThreshold threshold = Thresholds.DEFAULT;
        OffsetTransform enterTransform = new OffsetTransform(enterOffset, 1);
        EnterAnim enter = new EnterAnim(new TransitionData(null, new SlideSpec(enterTransform, baseSpec), null, null,
                null, 125)).plus(motion.fadeIn());
        AnimSpec fastSpec = motion.fast();
        OffsetFunction exitOffset = new OffsetFunction(6, isIncreasing);
        OffsetTransform exitTransform = new OffsetTransform(exitOffset, 2);
        ExitAnim exit = new ExitAnim(new TransitionData(null, new SlideSpec(exitTransform, fastSpec), null, null,
                null, 125)).plus(motion.fadeOut());
        return new TransitionPair(enter, exit);
    }

    /**
     * Half the length, positive when increasing and negative otherwise. Integer division truncates
     * toward zero, so length 42 gives 21 or -21, and length 43 also gives 21 or -21.
     */
    private static final int halfStepForward(boolean isIncreasing, int length) {
        if (isIncreasing) {
            return length / 2;
        }
        return -length / 2;
    }

    /**
     * Exact negation of halfStepForward: length 42 gives -21 when increasing and 21 otherwise.
     */
    private static final int halfStepBackward(boolean isIncreasing, int length) {
        if (isIncreasing) {
            return -length / 2;
        }
        return length / 2;
    }

    /**
     * Renders the formatted number inside the animated box. The option's state is filled into bits
     * 4–5 of changed if unknown, and the body is skipped only when the masked flags equal 144
     * (bits 4 and 7 set, bit 0 clear). formatValue must return a String, because its result is
     * cast.
     */
    private static final Unit renderStepLabelBody(Function1 formatValue, NbColors colors, ContentScope scope,
            int option, Composable composer, int changed) {
        scope.getClass();
        if ((changed & 0x30) == 0) {
            changed |= ((Coordinator) composer).changed(option) ? 32 : 16;
        }
        boolean shouldRender = (changed & 0x91) != 144;
        int forceFlag = changed & 1;
        Coordinator comp = (Coordinator) composer;
        if (comp.shouldExecute(forceFlag, shouldRender)) {
            BasicText.text((String) formatValue.invoke(option), null, colors.getText_0d7_KjU(), TextUnits.sp(14.5),
                    FontWeights.MEDIUM, null, 0L, null, null, 0L, 0, false, 1, 0, null, comp, 1597440, 24576,
                    245674);
        } else {
            comp.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Same null check and single callback call as emitIfPresentAction.
     */
    private static final Unit invokeIfPresentAction(Integer value, Function1 onValueChange) {
        if (value != null) {
            onValueChange.invoke(value);
        }
        return Unit.INSTANCE;
    }

    /**
     * Casts the text state's content to String.
     */
    private static final String getText(MutableState inputText) {
        return (String) inputText.getValue();
    }

    private static final void setText(MutableState inputText, String text) {
        inputText.setValue(text);
    }

    private static final Unit dismissAction(MutableState expandedState) {
        setOpen(expandedState, false);
        return Unit.INSTANCE;
    }

    /**
     * Icon button 46 wide that fills the row height, and its click area is given enabled and
     * label. changed uses the same three-bit slots as NbStepper for icon, label, enabled and
     * onClick, in that order.
     */
    private static final void StepButton(ImageVector icon, String label, boolean enabled, Function0 onClick,
            Composable composer, int changed) {
        Coordinator comp = (Coordinator) composer;
        comp.startRestartGroup(618307609);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (comp.changed(icon) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= comp.changed(label) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= comp.changed(enabled) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= comp.changedInstance(onClick) ? 2048 : 1024;
        }
        // 0x493 is bit 0 plus the no-change bit of each of the four slots; 1170 (0x492) means all
        // four are unchanged and execution is not forced.
        if (comp.shouldExecute(dirty & 1, (dirty & 0x493) != 1170)) {
            NbColors c = Nb.INSTANCE.getC(comp, 6);
            ModifierCompanion base = ModifierCompanion.INSTANCE;
            Modifier buttonModifier = ClickableHelper.clickable(
                    SizeModifiers.width(base, 46.0F).then(SizeModifiers.FILL_MAX_HEIGHT), enabled, label, onClick,
                    12);
            BoxMeasurePolicy boxPolicy = BoxPolicies.boxPolicy(AlignmentHolder.CENTER, false);
            int compoundKeyHash = Long.hashCode(comp.compoundKeyHash);
            ComposerState currentCompositionLocalMap = comp.currentCompositionLocalScope();
            Modifier materialized = ModifierMaterializer.materialize(comp, buttonModifier);
            LayoutNodeHolder.COMPANION.getClass();
            NodeFactory factory = NodeKeys.CONSTRUCTOR;
            comp.startReusableNode();
            if (comp.inserting) {
                comp.createNode(factory);
            } else {
                comp.useNode();
            }
            ComposerSetters.set(comp, NodeKeys.SET_MEASURE_POLICY, boxPolicy);
            ComposerSetters.set(comp, NodeKeys.SET_LOCALS, currentCompositionLocalMap);
            Integer keyHash = compoundKeyHash;
            ComposerSetters.set(comp, NodeKeys.SET_KEY_HASH, keyHash);
            ComposerSetters.applyDeferred(comp, NodeKeys.APPLY_DEFERRED);
            ComposerSetters.set(comp, NodeKeys.SET_MODIFIER, materialized);
            // Enabled buttons use the accent ink colour; disabled ones use the muted colour at 40%
            // alpha.
            long tint = enabled ? c.getAccentInk_0d7_KjU() : ColorUtils.withAlpha(0.4F, c.getMuted_0d7_KjU());
            // The icon is 18 by 18. The icon's and label's slot bits are passed through, so the
            // icon can judge those inputs without asking again.
            IconView.icon(icon, label, SizeModifiers.height(SizeModifiers.width(base, 18.0F), 18.0F), tint, comp,
                    dirty & 0x70 | (dirty & 0xe | 0x180), 0);
            comp.end(true);
        } else {
            comp.skipToGroupEnd();
        }
        ScopeUpdate endRestartGroup = comp.endRestartGroup();
        if (endRestartGroup != null) {
            // Re-runs with the original changed; restartStepButton adds the force bit.
            endRestartGroup.block = new StepButtonContent(icon, label, enabled, onClick, changed, 4);
        }
    }

    private static final Unit restartStepButton(ImageVector icon, String label, boolean enabled, Function0 onClick,
            int changed, Composable composer, int updatedChanged) {
        StepButton(icon, label, enabled, onClick, composer, ChangedFlags.update(changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * This and the public methods below forward one-to-one to the private bodies above and add no
     * logic of their own.
     */
    public static Unit rangeHint(IntRange valueRange, Composable composer, int changed) {
        return renderRangeLabelBody(valueRange, composer, changed);
    }

    public static Unit openDialog(MutableState expandedState) {
        return openDialogAction(expandedState);
    }

    public static Unit stepButtonRestart(ImageVector icon, String label, boolean enabled, Function0 onClick,
            int changed, Composable composer, int updatedChanged) {
        return restartStepButton(icon, label, enabled, onClick, changed, composer, updatedChanged);
    }

    /**
     * Argument order is swapped relative to halfStepForward: length first, then direction.
     * exitOffset does the same for halfStepBackward.
     */
    public static int enterOffset(int length, boolean isIncreasing) {
        return halfStepForward(isIncreasing, length);
    }

    public static Unit filterDigits(MutableState inputText, String input) {
        return filterDigitsInputBody(inputText, input);
    }

    public static Unit valueLabel(Function1 formatValue, NbColors colors, ContentScope scope, int option,
            Composable composer, int changed) {
        return renderStepLabelBody(formatValue, colors, scope, option, composer, changed);
    }

    public static Unit dialogTitle(String text, Composable composer, int changed) {
        return renderTextBody(text, composer, changed);
    }

    public static Unit cancelButton(MutableState expandedState, Composable composer, int changed) {
        return renderCancelButtonBody(expandedState, composer, changed);
    }

    public static Unit inputField(boolean isValid, MutableState inputText, IntRange valueRange, Composable composer,
            int changed) {
        return renderInputFieldBody(isValid, inputText, valueRange, composer, changed);
    }

    public static Unit confirmButton(boolean isValid, Function1 onValueChange, Integer value,
            MutableState expandedState, Composable composer, int changed) {
        return renderConfirmButtonBody(isValid, onValueChange, value, expandedState, composer, changed);
    }

    public static Unit dismiss(MutableState expandedState) {
        return dismissAction(expandedState);
    }

    /**
     * decrease and increase perform the same null-checked call; which neighbour is reached depends
     * only on the value passed in.
     */
    public static Unit decrease(Integer value, Function1 onValueChange) {
        return emitIfPresentAction(value, onValueChange);
    }

    public static Unit cancel(MutableState expandedState) {
        return cancelAction(expandedState);
    }

    public static int exitOffset(int length, boolean isIncreasing) {
        return halfStepBackward(isIncreasing, length);
    }

    public static Unit restartStepperLambda(int value, List options, IntRange valueRange, Function1 formatValue,
            Function1 onValueChange, Modifier modifier, String label, int $changed, int $default,
            Composable composer, int changed) {
        return restartStepper(value, options, valueRange, formatValue, onValueChange, modifier, label, $changed,
                $default, composer, changed);
    }

    public static TransitionPair transitionSpec(TransitionScope scope) {
        return slideTransitionBody(scope);
    }

    public static Unit increase(Integer value, Function1 onValueChange) {
        return invokeIfPresentAction(value, onValueChange);
    }

    public static Unit confirm(boolean isValid, Function1 onValueChange, Integer value, MutableState expandedState) {
        return confirmClickAction(isValid, onValueChange, value, expandedState);
    }

    /**
     * Throws the given Throwable as it is, with its checked status hidden by the type parameter.
     * It never returns, so callers write throw sneakyThrow(...) only to end the branch.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
