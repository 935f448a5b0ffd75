/*
 * Translates a Chinese UI key through Lang and, when arguments are given, formats the result with
 * Locale.US.
 */
package dev.ralmevo.nextbox.ui;

import java.util.Arrays;
import java.util.Locale;

public final class I18nKt {

    /**
     * UI 文案：翻译后按参格式化（格式化用 US 区域）。
     */
    public static final String T(String zh, Object... args) {
        zh.getClass();
        args.getClass();
        Locale locale = Locale.US;
        String translated = Lang.INSTANCE.translate$NextBox_NextBox_2_4_4_release(zh);
        Object[] copy = Arrays.copyOf(args, args.length);
        // The translated template is used as the format, so each translation must keep the key's
        // placeholders or String.format throws.
        return String.format(locale, translated, Arrays.copyOf(copy, copy.length));
    }

    public static final String T(String zh) {
        zh.getClass();
        return Lang.INSTANCE.translate$NextBox_NextBox_2_4_4_release(zh);
    }
}
