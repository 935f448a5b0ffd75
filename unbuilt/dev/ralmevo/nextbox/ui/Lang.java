/*
 * Keeps the UI language in a shared state cell and turns source texts into it. apply resolves
 * "auto" through the system locale, passes the code to Nbcore and clears the translation cache
 * before publishing the new value. translate returns the text unchanged for zh-CN or empty input.
 * Otherwise it asks Nbcore once per distinct text and keeps the answer in a concurrent map shared
 * by all callers.
 */
package dev.ralmevo.nextbox.ui;

import dev.ralmevo.nextbox.nbcore.Nbcore;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ArrayUtils;
import unnamed.Failure;
import unnamed.MutableCell;
import unnamed.MutableStateFactory;
import unnamed.ObjectsUtil;

/**
 * UI language. The source texts are Simplified Chinese; other languages are translated
 * by the core and cached per text.
 */
public final class Lang {
    public static final int $stable = 0;
    public static final Lang INSTANCE = new Lang();
    /**
     * Starts as zh-CN, so texts come back untranslated until apply picks another language.
     */
    private static final MutableCell current$delegate = MutableStateFactory.create("zh-CN");
    /**
     * Source text to translated text for the current language only, which is why apply empties it.
     */
    private static final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();

    private Lang() {}

    /** Maps the system locale to "zh-CN", "zh-TW" (Hant script or TW/HK/MO) or "en". */
    private final String fromSystem() {
        Locale locale = Locale.getDefault();
        if (!ObjectsUtil.areEqual(locale.getLanguage(), "zh")) {
            return "en";
        }
        // Example: zh with script Hant or country TW, HK or MO gives zh-TW; zh with country CN or
        // none gives zh-CN.
        if (!ObjectsUtil.areEqual(locale.getScript(), "Hant")
                && !ArrayUtils.toSet(new String[]{"TW", "HK", "MO"}).contains(locale.getCountry())) {
            return "zh-CN";
        }
        return "zh-TW";
    }

    private final void setCurrent(String lang) {
        current$delegate.setValue(lang);
    }

    /** Switches the language; "auto" follows the system ([fromSystem]). */
    public final void apply(String lang) {
        if (lang.equals("auto")) {
            lang = fromSystem();
        }
        synchronized (cache) {
            Nbcore.setLanguage(lang);
            cache.clear();
            setCurrent(lang);
        }
    }

    public final String getCurrent() {
        return (String) current$delegate.getValue();
    }

    /** zh-CN returns the source text; otherwise the core translates it, falling back to the source. */
    public final String translate$NextBox_NextBox_2_4_4_release(String text) {
        String lang = getCurrent();
        if (!ObjectsUtil.areEqual(lang, "zh-CN")) {
            if (text.length() == 0) {
                return text;
            }
            ConcurrentHashMap<String, String> cache = Lang.cache;
            String cached = cache.get(text);
            if (cached == null) {
                Object result;
                try {
                    // Any throwable from the core is caught, so a failed translation falls back to
                    // the source text.
                    result = Nbcore.translate(text);
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                // The fallback is cached as well, so an untranslatable text is not sent to the
                // core again until the next apply.
                cached = (String) (result instanceof Failure ? text : result);
                // When two threads translate the same text at once, the first stored value wins
                // and the later caller returns it, so every caller sees one answer.
                synchronized (cache) {
                    if (!ObjectsUtil.areEqual(getCurrent(), lang)) {
                        return cached;
                    }
                    String previous = cache.putIfAbsent(text, cached);
                    if (previous != null) {
                        cached = previous;
                    }
                }
            }
            return cached;
        }
        return text;
    }
}
