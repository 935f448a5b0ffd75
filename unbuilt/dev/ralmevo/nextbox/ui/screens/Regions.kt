package dev.ralmevo.nextbox.ui.screens

import android.icu.text.Transliterator
import dev.ralmevo.nextbox.ui.Lang
import dev.ralmevo.nextbox.ui.T
import java.text.Collator
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object Regions {

    data class Region(val code: String, val name: String, private val terms: String) {
        fun matches(query: String): Boolean {
            if (query.isEmpty()) return true
            if (name.lowercase().contains(query)) return true
            val words = terms.split(' ')
            if (words.any { it.startsWith(query) }) return true
            return query.length > 3 && terms.contains(query)
        }

        fun rank(query: String): Int {
            if (query.isEmpty() || code == query || name.lowercase().startsWith(query)) return 0
            val words = terms.split(' ')
            return if (words.any { it.startsWith(query) }) 0 else 1
        }
    }

    // Listed first, in this order; the rest are sorted by name.
    private val common = listOf(
        "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "",
    )

    private val all =
        "".split(' ')

    // Names used instead of the system's country names.
    private val own: Map<String, String> = mapOf(
        "" to "",
        "" to "",
        "" to "",
        "" to "",
    )

    private val cache = ConcurrentHashMap<String, List<Region>>()

    // First Pinyin letter of each Han character; other characters are dropped.
    // Empty when no transliterator is available.
    fun initials(name: String): String {
        val pinyin = pinyin ?: return ""
        val chars = name.map { ch ->
            if (Character.UnicodeScript.of(ch.code) != Character.UnicodeScript.HAN) return@map ' '
            val reading = pinyin.transliterate(ch.toString())
            reading.firstOrNull { it.isLetter() } ?: ' '
        }
        return chars.joinToString("").filterNot { it == ' ' }
    }

    private val pinyin: Transliterator? by lazy {
        runCatching {
            Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower")
        }.getOrNull()
    }

    private fun locale(code: String): Locale = when (code) {
        "" -> Locale.TRADITIONAL_CHINESE
        "" -> Locale.ENGLISH
        else -> Locale.SIMPLIFIED_CHINESE
    }

    // A locale carrying only the region, used to look up the country's display name.
    private fun countryLocale(code: String) =
        Locale.Builder().setRegion(code.uppercase()).build()

    fun name(code: String): String =
        own[code]?.let(::T)
            ?: countryLocale(code).getDisplayCountry(locale(Lang.current)).ifEmpty { code.uppercase() }

    // Cached per app language: the common regions first, then the others sorted by name.
    fun list(): List<Region> {
        val langKey = Lang.current
        cache[langKey]?.let { return it }
        val collator = Collator.getInstance(locale(Lang.current))
        val ordered = common.map(::region) + all.filter { it !in common }.map(::region)
            .sortedWith { a, b -> collator.compare(a.name, b.name) }
        return cache.putIfAbsent(langKey, ordered) ?: ordered
    }

    private fun region(code: String): Region {
        val zh = own[code] ?: countryLocale(code).getDisplayCountry(Locale.SIMPLIFIED_CHINESE)
        val en = countryLocale(code).getDisplayCountry(Locale.ENGLISH)
        val dialing = name(code)
        val initials = initials(zh)
        return Region(code, dialing, listOf(code, zh, en, dialing, initials).joinToString(" ").lowercase())
    }

    fun search(query: String): List<Region> {
        val q = query.trim().lowercase()
        val full = list()
        return full.filter { it.matches(q) }.sortedBy { it.rank(q) }
    }
}
