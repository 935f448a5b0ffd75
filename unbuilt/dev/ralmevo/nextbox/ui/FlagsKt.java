/*
 * Turns ISO region codes into flag emoji built from regional indicator symbols, detects, attaches
 * and splits such flags in display names, and renders text through a composable that can highlight
 * a search term or replace a flag with drawn content. FlagText takes one of three paths:
 * case-insensitive highlight spans when highlight is non-empty and found, inline drawn content
 * when the device font lacks the TW_FLAG glyph and the text contains that sequence, and plain text
 * otherwise. The glyph answer is held in a lazy value shared by every call. Each path closes the
 * restart group and registers a scope that re-runs FlagText with the already-resolved arguments.
 */
package dev.ralmevo.nextbox.ui;

import android.graphics.Paint;
import android.graphics.Path;

import dev.ralmevo.nextbox.data.Profile;
import dev.ralmevo.nextbox.ui.theme.Nb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import unnamed.AnnotatedText;
import unnamed.AnnotatedTextBuilder;
import unnamed.Canvases;
import unnamed.ChangedFlags;
import unnamed.CollectionErrors;
import unnamed.CollectionsExt;
import unnamed.ColorValues;
import unnamed.Colors;
import unnamed.ComposerSlots;
import unnamed.DrawLambda;
import unnamed.DrawTransform;
import unnamed.DrawingContext;
import unnamed.DrawingScope;
import unnamed.EmptyModifier;
import unnamed.FlagTextRestart;
import unnamed.FlagsSupplier;
import unnamed.InlineContent;
import unnamed.InlinePlaceholder;
import unnamed.Lambda1;
import unnamed.LazyValue;
import unnamed.ModifierRestart;
import unnamed.PathFactory;
import unnamed.PathOps;
import unnamed.PathWrapper;
import unnamed.RestartScope;
import unnamed.RoundRects;
import unnamed.SpanRange;
import unnamed.StringConcat;
import unnamed.StringsExt;
import unnamed.SyncLazy;
import unnamed.TagAnnotation;
import unnamed.TextDecor;
import unnamed.TextSpanStyle;
import unnamed.TextStyling;
import unnamed.TextUnitValues;
import unnamed.TextUnits;
import unnamed.TextWeight;
import unnamed.Texts;
import unnamed.UiComposer;
import unnamed.UiComposerImpl;
import unnamed.UiModifier;
import unnamed.Utils;
import unnamed.ValuePair;
import unnamed.VoidResult;

public final class FlagsKt {
    private static final String TW_FLAG = "\ud83c\uddf9\ud83c\uddfc";
    /**
     * Lazily holds whether the default Paint lacks the TW_FLAG glyph; read through
     * getTwFlagMissing.
     */
    private static final LazyValue twFlagMissing$delegate;

    static {
        FlagsSupplier initializer = new FlagsSupplier(2);
        twFlagMissing$delegate = new SyncLazy(initializer);
    }

    /**
     * changed packs three bits per parameter in declaration order (text at bits 1-3, modifier 4-6,
     * color 7-9, up to highlight at 28-30), plus bit 0 for a forced re-run; defaults has one bit
     * per optional parameter, from 2 for modifier to 0x200 for highlight. text has no default bit
     * and must be non-null.
     */
    public static final void FlagText_LozcZ8o(String text, UiModifier modifier, long color, long fontSize,
            TextWeight fontWeight, TextStyling style, int maxLines, int minLines, TextDecor textDecoration,
            String highlight, UiComposer composer, int changed, int defaults) {
        // Throws NullPointerException at once for a null text; no other argument gets this check.
        text.getClass();
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        composerImpl.startRestartGroup(-1805138928);
        int dirty;
        // When the caller left text's slot empty, the composer compares it: 4 records changed, 2
        // unchanged. Every slot below follows the same pattern, shifted to its position.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changed(text) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int modifierDefaulted = defaults & 2;
        UiModifier currentModifier;
        // A defaulted parameter gets both slot bits without a comparison, because its value is
        // replaced in the defaults block.
        if (modifierDefaulted != 0) {
            dirty |= 0x30;
            currentModifier = modifier;
        } else if ((changed & 0x30) == 0) {
            currentModifier = modifier;
            dirty |= composerImpl.changed(modifier) ? 32 : 16;
        } else {
            currentModifier = modifier;
        }
        int colorDefaulted = defaults & 4;
        if (colorDefaulted != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= composerImpl.changedLong(color) ? 256 : 128;
        }
        int fontSizeDefaulted = defaults & 8;
        if (fontSizeDefaulted != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= composerImpl.changedLong(fontSize) ? 2048 : 1024;
        }
        int fontWeightDefaulted = defaults & 0x10;
        TextWeight currentWeight;
        if (fontWeightDefaulted != 0) {
            dirty |= 0x6000;
            currentWeight = fontWeight;
        } else if ((changed & 0x6000) == 0) {
            currentWeight = fontWeight;
            dirty |= composerImpl.changed(fontWeight) ? 16384 : 8192;
        } else {
            currentWeight = fontWeight;
        }
        if ((changed & 0x30000) == 0) {
            // style has no separate defaulted pattern: when defaulted it is recorded as unchanged
            // (65536) without being compared.
            dirty |= (defaults & 0x20) == 0 && composerImpl.changed(style) ? 131072 : 65536;
        }
        int maxLinesDefaulted = defaults & 0x40;
        if (maxLinesDefaulted != 0) {
            dirty |= 0x180000;
        } else if ((changed & 0x180000) == 0) {
            dirty |= composerImpl.changedInt(maxLines) ? 1048576 : 524288;
        }
        int minLinesDefaulted = defaults & 0x80;
        if (minLinesDefaulted != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0xc00000) == 0) {
            dirty |= composerImpl.changedInt(minLines) ? 8388608 : 4194304;
        }
        int decorationDefaulted = defaults & 0x100;
        if (decorationDefaulted != 0) {
            dirty |= 0x6000000;
        } else if ((changed & 0x6000000) == 0) {
            dirty |= composerImpl.changed(textDecoration) ? 67108864 : 33554432;
        }
        int highlightDefaulted = defaults & 0x200;
        if (highlightDefaulted != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x30000000) == 0) {
            dirty |= composerImpl.changed(highlight) ? 536870912 : 268435456;
        }
        TextDecor currentDecoration;
        String currentHighlight;
        TextStyling currentStyle;
        // The mask keeps bit 0 and the lower bit of each of the ten slots; the comparison is false
        // only when every slot has that bit set (unchanged or defaulted) and bit 0 is clear, so
        // any changed argument or a forced run passes true to shouldExecute.
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 0x12492493) != 306783378)) {
            composerImpl.startDefaults();
            // On a forced re-run the arguments come from a restart scope that stored the resolved
            // values, so they are kept instead of having defaults applied again.
            if ((changed & 1) != 0 && !composerImpl.getDefaultsInvalid()) {
                composerImpl.skipToGroupEnd();
                currentStyle = style;
                currentHighlight = highlight;
                // Clears the style slot when style is defaulted, so the flags forwarded below
                // carry no changed state for a value that was read from LOCAL_TEXT_STYLE rather
                // than passed in.
                dirty = (defaults & 0x20) != 0 ? dirty & ~0x70000 : dirty;
                currentDecoration = textDecoration;
            } else {
                // Defaults resolve to: empty modifier, unspecified color and font size, null
                // weight, the local text style, maxLines Integer.MAX_VALUE, minLines 1, no
                // decoration, and an empty highlight, which the next check treats as no highlight.
                if (modifierDefaulted != 0) {
                    currentModifier = EmptyModifier.INSTANCE;
                }
                if (colorDefaulted != 0) {
                    color = Colors.UNSPECIFIED;
                }
                if (fontSizeDefaulted != 0) {
                    fontSize = TextUnitValues.UNSPECIFIED;
                }
                if (fontWeightDefaulted != 0) {
                    currentWeight = null;
                }
                if ((defaults & 0x20) != 0) {
                    currentStyle = (TextStyling) composerImpl.consume(Texts.LOCAL_TEXT_STYLE);
                    dirty &= ~0x70000;
                } else {
                    currentStyle = style;
                }
                if (maxLinesDefaulted != 0) {
                    maxLines = Integer.MAX_VALUE;
                }
                if (minLinesDefaulted != 0) {
                    minLines = 1;
                }
                if (decorationDefaulted != 0) {
                    currentDecoration = null;
                } else {
                    currentDecoration = textDecoration;
                }
                if (highlightDefaulted != 0) {
                    currentHighlight = "";
                } else {
                    currentHighlight = highlight;
                }
            }
            composerImpl.endDefaults();
            // Highlight every case-insensitive occurrence of the search text
            if (currentHighlight.length() > 0 && StringsExt.contains(text, currentHighlight, true)) {
                composerImpl.startReplaceGroup(392582409);
                // Matches are shaded with the theme accent at 0.28 alpha.
                long highlightColor = Colors.withAlpha(0.28F, Nb.INSTANCE.getC(composerImpl, 6).getAccent_0d7_KjU());
                AnnotatedTextBuilder builder = new AnnotatedTextBuilder();
                // Trace for text "Hong Kong", highlight "kong": a match is found at 5, "Hong " is
                // appended, a span opens at 5, "Kong" is appended and closed, start becomes 9; the
                // next search returns -1 and the loop exits.
                int start = 0;
                StringBuilder buffer;
                while (true) {
                    int found = StringsExt.indexOf(text, currentHighlight, start, true);
                    buffer = builder.text;
                    if (found < 0) {
                        break;
                    }
                    buffer.append(text.substring(start, found));
                    // A span style whose only set value is highlightColor.
                    TextSpanStyle highlightStyle = new TextSpanStyle(0L, 0L, null, null, null, null, null, 0L, null,
                            null, null, highlightColor, null, null, 63487);
                    // The range starts at the current buffer length and is added to both lists;
                    // pop() follows the append of the matched characters, so the open range spans
                    // exactly them.
                    SpanRange range = new SpanRange(highlightStyle, buffer.length(), 0, 12);
                    ArrayList ranges = builder.ranges;
                    ranges.add(range);
                    builder.openRanges.add(range);
                    ranges.size();
                    // Appends the text's own characters, not the highlight, so the original case
                    // is kept: searching "KONG" still shows "Kong".
                    buffer.append(text.substring(found, currentHighlight.length() + found));
                    builder.pop();
                    start = currentHighlight.length() + found;
                }
                // Appends the tail after the last match, which is empty when the text ends with a
                // match.
                buffer.append(text.substring(start));
                AnnotatedText annotated = builder.build();
                // dirty is re-packed into annotatedText's layout: modifier and color keep bits
                // 4-9, fontSize moves from bits 10-12 to 13-15, fontWeight from 13-15 to 19-21,
                // decoration from 25-27 to 28-30, minLines from 22-24 to 7-9 of the second word,
                // maxLines to 13-15 and style to 25-27; text's slot is dropped because annotated
                // text is passed instead.
                int shifted = dirty << 3;
                Texts.annotatedText(annotated, currentModifier, color, fontSize, currentWeight, 0L, currentDecoration,
                        0L, minLines, false, maxLines, 0, null, null, currentStyle, composerImpl,
                        dirty & 0x3f0 | shifted & 0xe000 | dirty << 6 & 0x380000 | shifted & 0x70000000,
                        dirty >> 15 & 0x380 | dirty >> 6 & 0xe000 | dirty << 9 & 0xe000000, 241064);
                composerImpl.end(false);
                // This path returns early, so it closes the restart group and registers its own
                // restart scope here.
                RestartScope scope = composerImpl.endRestartGroup();
                if (scope != null) {
                    scope.updateScope = new FlagTextRestart(text, currentModifier, color, fontSize, currentWeight,
                            currentStyle, maxLines, minLines, currentDecoration, currentHighlight, changed, defaults, 0);
                    return;
                }
                return;
            }
            composerImpl.startReplaceGroup(393421362);
            composerImpl.end(false);
            // Plain text is used when the glyph is available or the text has no such sequence;
            // this match is case-sensitive.
            if (!getTwFlagMissing() || !StringsExt.contains(text, "\ud83c\uddf9\ud83c\uddfc", false)) {
                composerImpl.startReplaceGroup(393473659);
                // Same re-packing as the highlighted call, except mask 0x3fe also keeps text's
                // slot and style lands at bits 22-24 of the second word.
                int shifted3 = dirty << 3;
                int shifted6 = dirty << 6;
                Texts.plainText(text, currentModifier, color, fontSize, currentWeight, null, 0L, currentDecoration,
                        null, 0L, minLines, false, maxLines, 0, currentStyle, composerImpl,
                        dirty & 0x3fe | shifted3 & 0xe000 | shifted6 & 0x380000 | shifted3 & 0x70000000,
                        dirty >> 15 & 0x380 | dirty >> 6 & 0xe000 | 0x1c00000 & shifted6, 109992);
                composerImpl.end(false);
                RestartScope scope = composerImpl.endRestartGroup();
                if (scope != null) {
                    scope.updateScope = new FlagTextRestart(text, currentModifier, color, fontSize, currentWeight,
                            currentStyle, maxLines, minLines, currentDecoration, currentHighlight, changed, defaults, 1);
                    return;
                }
                return;
            }
            // The system font lacks the Taiwan flag glyph: draw it as inline content instead
            composerImpl.startReplaceGroup(393711026);
            composerImpl.end(false);
            AnnotatedTextBuilder builder = new AnnotatedTextBuilder();
            // Splitting on the sequence yields one more part than there are occurrences: X +
            // TW_FLAG + Y gives [X, Y], a leading flag gives ["", Y], a trailing one [X, ""].
            Iterator iterator = StringsExt.split(text, new String[]{"\ud83c\uddf9\ud83c\uddfc"}).iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Object next = iterator.next();
                int nextIndex = index + 1;
                // Guards the index counter against wrapping past Integer.MAX_VALUE.
                if (index < 0) {
                    CollectionErrors.throwIndexOverflow();
                    throw null;
                }
                String part = (String) next;
                StringBuilder buffer = builder.text;
                // Every part after the first was preceded by a flag in the original text, so the
                // flag is re-inserted, tagged, before it.
                if (index > 0) {
                    // The "tw" tag matches the key of inlineContents below, which links the marked
                    // characters to the inline flag content.
                    SpanRange range = new SpanRange(new TagAnnotation("tw"), buffer.length(), 0, 4);
                    ArrayList ranges = builder.ranges;
                    ranges.add(range);
                    builder.openRanges.add(range);
                    ranges.size();
                    buffer.append("\ud83c\uddf9\ud83c\uddfc");
                    builder.pop();
                }
                buffer.append(part);
                index = nextIndex;
            }
            AnnotatedText annotated = builder.build();
            // Only one key is needed, since every occurrence carries the same "tw" tag.
            Map inlineContents = Collections.singletonMap("tw",
                    new InlineContent(new InlinePlaceholder(getEm(1.3F), getEm(1.0F)),
                    ComposableSingletons$FlagsKt.INSTANCE.getLambda$826636371$NextBox_NextBox_2_4_4_release()));
            inlineContents.getClass();
            // Same bit re-packing as the highlighted annotatedText call.
            int shifted = dirty << 3;
            Texts.annotatedText(annotated, currentModifier, color, fontSize, currentWeight, 0L, currentDecoration, 0L,
                    minLines, false, maxLines, 0, inlineContents, null, currentStyle, composerImpl,
                    dirty & 0x3f0 | shifted & 0xe000 | dirty << 6 & 0x380000 | shifted & 0x70000000,
                    dirty >> 15 & 0x380 | dirty >> 6 & 0xe000 | dirty << 9 & 0xe000000, 175528);
        } else {
            // Nothing needs recomposing, so the passed values are kept as they are for the restart
            // scope.
            composerImpl.skipToGroupEnd();
            currentStyle = style;
            currentHighlight = highlight;
            currentDecoration = textDecoration;
        }
        // Reached by the inline-flag path and the skipped path; both end with this restart scope.
        RestartScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.updateScope = new FlagTextRestart(text, currentModifier, color, fontSize, currentWeight, currentStyle,
                    maxLines, minLines, currentDecoration, currentHighlight, changed, defaults, 2);
        }
    }

    /**
     * Re-runs FlagText with bit 0 of changed set before ChangedFlags.update, which makes it keep
     * the stored resolved arguments unless the composer reports the defaults invalid; the three
     * restart lambdas share this body.
     */
    private static final VoidResult FlagText_LozcZ8o$lambda$1(String text, UiModifier modifier, long color,
            long fontSize, TextWeight fontWeight, TextStyling style, int maxLines, int minLines,
            TextDecor textDecoration, String highlight, int changed, int defaults, UiComposer composer, int force) {
        FlagText_LozcZ8o(text, modifier, color, fontSize, fontWeight, style, maxLines, minLines, textDecoration,
                highlight, composer, ChangedFlags.update(changed | 1), defaults);
        return VoidResult.INSTANCE;
    }

    private static final VoidResult FlagText_LozcZ8o$lambda$2(String text, UiModifier modifier, long color,
            long fontSize, TextWeight fontWeight, TextStyling style, int maxLines, int minLines,
            TextDecor textDecoration, String highlight, int changed, int defaults, UiComposer composer, int force) {
        FlagText_LozcZ8o(text, modifier, color, fontSize, fontWeight, style, maxLines, minLines, textDecoration,
                highlight, composer, ChangedFlags.update(changed | 1), defaults);
        return VoidResult.INSTANCE;
    }

    private static final VoidResult FlagText_LozcZ8o$lambda$4(String text, UiModifier modifier, long color,
            long fontSize, TextWeight fontWeight, TextStyling style, int maxLines, int minLines,
            TextDecor textDecoration, String highlight, int changed, int defaults, UiComposer composer, int force) {
        FlagText_LozcZ8o(text, modifier, color, fontSize, fontWeight, style, maxLines, minLines, textDecoration,
                highlight, composer, ChangedFlags.update(changed | 1), defaults);
        return VoidResult.INSTANCE;
    }

    /**
     * Composable canvas that draws the flag into whatever size modifier gives it; changed uses
     * only modifier's slot at bits 1-3.
     */
    static final void TaiwanFlag(UiModifier modifier, UiComposer composer, int changed) {
        UiComposerImpl composerImpl = (UiComposerImpl) composer;
        composerImpl.startRestartGroup(-1099629303);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changed(modifier) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            // The draw lambda is created only while the slot is EMPTY, so one instance is reused
            // across recompositions.
            Object onDraw = composerImpl.rememberedValue();
            if (onDraw == ComposerSlots.EMPTY) {
                onDraw = new DrawLambda(27);
                composerImpl.updateRememberedValue(onDraw);
            }
            // Forwards modifier's changed bits through mask 0xe.
            Canvases.canvas(dirty & 0xe | 0x30, composerImpl, (Lambda1) onDraw, modifier);
        } else {
            composerImpl.skipToGroupEnd();
        }
        RestartScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.updateScope = new ModifierRestart(modifier, changed, 2, (byte) 0);
        }
    }

    /**
     * Trace for a 30×20 size: width min(30, 20×1.5)×0.94 = 28.2, height 18.8, left 0.9, top 0.6,
     * corner radius 1.88; the canton is 14.1×9.4, the sun centre is (7.95, 5.3) and the sun radius
     * 3.572.
     */
    private static final VoidResult TaiwanFlag$lambda$0$0(DrawingScope scope) {
        try {
            scope.getClass();
            // 3:2 flag, centred, filling 94% of the available space
            float flagWidth = Math.min(Float.intBitsToFloat((int) (scope.getSize() >> 32)),
                    Float.intBitsToFloat((int) (scope.getSize() & 0xffffffffL)) * 1.5F) * 0.94F;
            float flagHeight = flagWidth / 1.5F;
            float left = (Float.intBitsToFloat((int) (scope.getSize() >> 32)) - flagWidth) / 2.0F;
            float top = (Float.intBitsToFloat((int) (scope.getSize() & 0xffffffffL)) - flagHeight) / 2.0F;
            long blue = ColorValues.fromArgb(4278190229L);
            long white = Colors.WHITE;
            PathWrapper clip = PathFactory.create();
            // The corner radius is 10% of the height; both halves of the packed radius get the
            // same value, so the corners are circular.
            float cornerRadius = 0.1F * flagHeight;
            long radiusBits = Float.floatToRawIntBits(cornerRadius);
            PathOps.addRoundRect(clip, RoundRects.create(
                    Float.floatToRawIntBits(cornerRadius) & 0xffffffffL | radiusBits << 32, left, top,
                    left + flagWidth, top + flagHeight));
            DrawingContext drawContext = scope.getDrawContext();
            // The canvas is saved before clipping, and restoreDrawState runs on every exit, normal
            // or thrown, so the clip never leaks into later drawing.
            long previousSize = drawContext.getSize();
            drawContext.getCanvas().save();
            float sunRadius;
            PathWrapper star;
            Throwable error;
            float centerX;
            float centerY;
            try {
                ((DrawingContext) ((DrawTransform) drawContext.transform).context).getCanvas().clipPath(clip);
                // Fills the whole flag rectangle first; the canton and sun are painted over it.
                DrawingScope.drawRectDefaults(scope, ColorValues.fromArgb(4294836224L),
                        (long) Float.floatToRawIntBits(left) << 32 | Float.floatToRawIntBits(top) & 0xffffffffL,
                        (long) Float.floatToRawIntBits(flagWidth) << 32
                                | Float.floatToRawIntBits(flagHeight) & 0xffffffffL, 0.0F, 120);
                long topLeft = (long) Float.floatToRawIntBits(left) << 32 | Float.floatToRawIntBits(top) & 0xffffffffL;
                float halfHeight = flagHeight / 2.0F;
                // The canton covers the top-left quarter: half the width by half the height.
                DrawingScope.drawRectDefaults(scope, blue, topLeft,
                        (long) Float.floatToRawIntBits(flagWidth / 2.0F) << 32
                                | Float.floatToRawIntBits(halfHeight) & 0xffffffffL,
                        0.0F, 120);
                // The sun sits at the middle of the canton, a quarter of the flag in from the left
                // and the top.
                centerX = flagWidth / 4.0F + left;
                centerY = flagHeight / 4.0F + top;
                sunRadius = halfHeight * 0.38F;
                star = PathFactory.create();
            } catch (Throwable caught) {
                error = caught;
                Utils.restoreDrawState(drawContext, previousSize);
                throw error;
            }
            Path starPath = star.path;
            try {
                // Twelve-pointed sun: alternate outer and inner vertices
                for (int i = 0; i < 24; i++) {
                    double angle = i * 3.141592653589793 / 12.0 - 1.5707963267948966;
                    double radius = i % 2 == 0 ? sunRadius : 0.56F * sunRadius;
                    float x = centerX + (float) (radius * Math.cos(angle));
                    float y = centerY + (float) (radius * Math.sin(angle));
                    if (i == 0) {
                        starPath.moveTo(x, y);
                    } else {
                        star.lineTo(x, y);
                    }
                }
                starPath.close();
                DrawingScope.drawPathDefaults(scope, star, white, null, 60);
                // A canton-coloured disc of 0.53 radius and a white one of 0.45 on top leave a
                // thin ring 0.08 of the sun radius wide around a white centre.
                DrawingScope.drawCircleDefaults(scope, blue, sunRadius * 0.53F,
                        (long) Float.floatToRawIntBits(centerX) << 32 | Float.floatToRawIntBits(centerY) & 0xffffffffL,
                        null, 120);
                DrawingScope.drawCircleDefaults(scope, white, sunRadius * 0.45F,
                        (long) Float.floatToRawIntBits(centerX) << 32 | Float.floatToRawIntBits(centerY) & 0xffffffffL,
                        null, 120);
            } catch (Throwable caught) {
                error = caught;
                Utils.restoreDrawState(drawContext, previousSize);
                throw error;
            }
            Utils.restoreDrawState(drawContext, previousSize);
            return VoidResult.INSTANCE;
        } catch (Throwable undeclared$) {
            // rethrow$ re-raises any Throwable unchanged, without wrapping it.
            throw rethrow$(undeclared$);
        }
    }

    private static final VoidResult TaiwanFlag$lambda$1(UiModifier modifier, int changed, UiComposer composer,
            int force) {
        TaiwanFlag(modifier, composer, ChangedFlags.update(changed | 1));
        return VoidResult.INSTANCE;
    }

    /**
     * Public entry to the flag drawing routine.
     */
    public static VoidResult drawTaiwanFlag(DrawingScope scope) {
        return TaiwanFlag$lambda$0$0(scope);
    }

    /**
     * Public entries to the restart lambdas; all three re-run FlagText the same way.
     */
    public static VoidResult restartHighlightedFlagText(String text, UiModifier modifier, long color, long fontSize,
            TextWeight fontWeight, TextStyling style, int maxLines, int minLines, TextDecor textDecoration,
            String highlight, int changed, int defaults, UiComposer composer, int force) {
        return FlagText_LozcZ8o$lambda$1(text, modifier, color, fontSize, fontWeight, style, maxLines, minLines,
                textDecoration, highlight, changed, defaults, composer, force);
    }

    public static VoidResult restartTaiwanFlag(UiModifier modifier, int changed, UiComposer composer, int force) {
        return TaiwanFlag$lambda$1(modifier, changed, composer, force);
    }

    public static VoidResult restartFlagText(String text, UiModifier modifier, long color, long fontSize,
            TextWeight fontWeight, TextStyling style, int maxLines, int minLines, TextDecor textDecoration,
            String highlight, int changed, int defaults, UiComposer composer, int force) {
        return FlagText_LozcZ8o$lambda$4(text, modifier, color, fontSize, fontWeight, style, maxLines, minLines,
                textDecoration, highlight, changed, defaults, composer, force);
    }

    /**
     * Computes the glyph check afresh with a new Paint on each call, bypassing the lazy cache.
     */
    public static boolean checkTwFlagMissing() {
        return twFlagMissing_delegate$lambda$0();
    }

    public static VoidResult restartPlainFlagText(String text, UiModifier modifier, long color, long fontSize,
            TextWeight fontWeight, TextStyling style, int maxLines, int minLines, TextDecor textDecoration,
            String highlight, int changed, int defaults, UiComposer composer, int force) {
        return FlagText_LozcZ8o$lambda$2(text, modifier, color, fontSize, fontWeight, style, maxLines, minLines,
                textDecoration, highlight, changed, defaults, composer, force);
    }

    /**
     * ISO3166 alpha-2 → 国旗 Emoji（"HK"→"🇭🇰"，"" 或非法→""）
     */
    public static final String flagOf(String iso2) {
        iso2.getClass();
        // Locale.ROOT keeps uppercasing independent of the device locale; surrounding spaces are
        // trimmed, so " us " is accepted.
        String code = StringsExt.trim(iso2).toString().toUpperCase(Locale.ROOT);
        code.getClass();
        // "UK" is accepted as an alias for "GB".
        if (code.equals("UK")) {
            code = "GB";
        }
        // Any length other than two, such as "USA" or an empty string, yields "".
        if (code.length() == 2) {
            int index = 0;
            for (int i = 0; i < code.length(); i++) {
                char letter = code.charAt(i);
                // '[' follows 'Z', so only A-Z pass; "H1" returns "".
                if ('A' > letter || letter >= '[') {
                    return "";
                }
            }
            ArrayList list = new ArrayList<>(code.length());
            for (; index < code.length(); index++) {
                // Shift 'A'..'Z' onto the regional indicator symbols
                char[] chars = Character.toChars(code.charAt(index) - -127397);
                chars.getClass();
                list.add(new String(chars));
            }
            // Joins the two indicators with no separator.
            return CollectionsExt.joinToString(list, "", null, null, null, 62);
        }
        return "";
    }

    /**
     * 在名称前挂上国旗（"香港" + "HK" → "🇭🇰 香港"；已带旗则原样返回）。
     */
    public static final String flagged(String s, String iso2) {
        s.getClass();
        iso2.getClass();
        String flag = flagOf(iso2);
        if (flag.length() == 0) {
            return s;
        }
        // hasFlag reacts to any single indicator, so a name already carrying any flag is returned
        // unchanged rather than getting a second one.
        if (hasFlag(s)) {
            return s;
        }
        return StringConcat.concat(flag, " ", s);
    }

    /**
     * Builds a text unit from value; used for the inline placeholder sizes.
     */
    private static final long getEm(float value) {
        return TextUnits.of(value, 8589934592L);
    }

    /** 节点显示名：优先地区 ISO 准确旗，否则原名。**/
    public static final String getLabel(Profile profile) {
        // Both name and region are passed on to flagged, which throws on null for either.
        profile.getClass();
        return flagged(profile.getName(), profile.getRegion());
    }

    private static final boolean getTwFlagMissing() {
        // Unboxes the lazily computed answer.
        return (Boolean) twFlagMissing$delegate.getValue();
    }

    // True if the text contains any regional indicator symbol
    private static final boolean hasFlag(String s) {
        int codePoint;
        // Steps by code point, since each indicator takes a surrogate pair in a Java string.
        for (int i = 0; i < s.length(); i += Character.charCount(codePoint)) {
            codePoint = s.codePointAt(i);
            if (127462 <= codePoint && codePoint < 127488) {
                return true;
            }
        }
        return false;
    }

    /** 从显示名里拆出首个国旗与其余文字；无旗时国旗为空串。 */
    public static final ValuePair splitFlag(String s) {
        s.getClass();
        int charCount;
        // Only the first adjacent pair of indicators counts; a lone indicator is passed over and
        // the scan continues after it.
        for (int i = 0; i < s.length(); i += charCount) {
            int codePoint = s.codePointAt(i);
            charCount = Character.charCount(codePoint);
            if (127462 <= codePoint && codePoint < 127488) {
                int next = i + charCount;
                if (next < s.length()) {
                    int nextCodePoint = s.codePointAt(next);
                    if (127462 <= nextCodePoint && nextCodePoint < 127488) {
                        int end = Character.charCount(nextCodePoint) + next;
                        // The flag is cut out and the remains are joined with a space, whitespace
                        // runs collapsed and the result trimmed: "A" + pair + "B" gives ("pair",
                        // "A B").
                        String joined = StringConcat.concatParts(s.substring(0, i), " ", s.substring(end));
                        Pattern pattern = Pattern.compile("\\s+");
                        pattern.getClass();
                        String collapsed = pattern.matcher(joined).replaceAll(" ");
                        collapsed.getClass();
                        String rest = StringsExt.trim(collapsed).toString();
                        String flag = s.substring(i, end);
                        // When the string is only a flag, the name falls back to the whole input
                        // rather than becoming empty.
                        String name = rest.length() != 0 ? rest : s;
                        return new ValuePair(flag, name);
                    }
                }
            }
        }
        // No adjacent pair found, so the whole string is the name.
        return new ValuePair("", s);
    }

    private static final boolean twFlagMissing_delegate$lambda$0() {
        // true when the default Paint cannot render the sequence.
        return !new Paint().hasGlyph("\ud83c\uddf9\ud83c\uddfc");
    }

    /**
     * Lets a checked Throwable escape a method that doesn't declare it; the return type only
     * allows the call to appear in a throw statement.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
