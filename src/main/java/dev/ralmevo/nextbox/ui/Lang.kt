/*
 * Keeps the UI language in a shared state cell and turns source texts into it. apply resolves
 * "auto" through the system locale, passes the code to Nbcore and clears the translation cache
 * before publishing the new value. translate returns the text unchanged for zh-CN or empty input.
 * Otherwise it asks Nbcore once per distinct text and keeps the answer in a concurrent map shared
 * by all callers.
 */
package dev.ralmevo.nextbox.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dev.ralmevo.nextbox.nbcore.Nbcore
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * UI language. The source texts are Simplified Chinese; other languages are translated
 * by the core and cached per text.
 */
object Lang {
    /** Starts as zh-CN, so texts come back untranslated until apply picks another language. */
    var current by mutableStateOf("zh-CN")
        private set

    /** Source text to translated text for the current language only, which is why apply empties it. */
    private val cache = ConcurrentHashMap<String, String>()

    /** Maps the system locale to "zh-CN", "zh-TW" (Hant script or TW/HK/MO) or "en". */
    private fun fromSystem(): String {
        val locale = Locale.getDefault()
        if (locale.language != "zh") return "en"
        // Example: zh with script Hant or country TW, HK or MO gives zh-TW; zh with country CN or
        // none gives zh-CN.
        if (locale.script != "Hant" && locale.country !in setOf("TW", "HK", "MO")) return "zh-CN"
        return "zh-TW"
    }

    /** Switches the language; "auto" follows the system ([fromSystem]). */
    fun apply(lang: String) {
        val code = if (lang == "auto") fromSystem() else lang
        synchronized(cache) {
            Nbcore.setLanguage(code)
            cache.clear()
            current = code
        }
    }

    /** zh-CN returns the source text; otherwise the core translates it, falling back to the source. */
    internal fun translate(text: String): String {
        val lang = current
        if (lang == "zh-CN" || text.isEmpty()) return text
        // Any throwable from the core is caught, so a failed translation falls back to the source
        // text. The fallback is cached as well, so an untranslatable text is not sent to the core
        // again until the next apply. When two threads translate the same text at once, the first
        // stored value wins, so every caller sees one answer. An answer that arrives after the
        // language changed is returned but not cached.
        return cache[text] ?: runCatching { Nbcore.translate(text) }.getOrDefault(text)
            .let { synchronized(cache) { if (current != lang) it else cache.putIfAbsent(text, it) ?: it } }
    }
}
