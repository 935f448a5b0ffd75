/*
 * Region names for geoip rules: every ISO region code with its name in the app's language, the
 * common ones first, searchable by name, code, English name or Pinyin initials.
 */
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
        "cn", "hk", "tw", "mo", "jp", "kr", "sg", "us", "gb", "de", "fr", "nl",
        "ca", "au", "in", "ru", "tr", "my", "th", "vn", "ph", "id", "ae",
    )

    private val all =
        ("ad ae af ag ai al am ao aq ar as at au aw ax az ba bb bd be bf bg bh bi bj bl bm bn bo bq br " +
            "bs bt bv bw by bz ca cc cd cf cg ch ci ck cl cm cn co cr cu cv cw cx cy cz de dj dk dm do dz " +
            "ec ee eg eh er es et fi fj fk fm fo fr ga gb gd ge gf gg gh gi gl gm gn gp gq gr gs gt gu gw " +
            "gy hk hm hn hr ht hu id ie il im in io iq ir is it je jm jo jp ke kg kh ki km kn kp kr kw ky " +
            "kz la lb lc li lk lr ls lt lu lv ly ma mc md me mf mg mh mk ml mm mn mo mp mq mr ms mt mu mv " +
            "mw mx my mz na nc ne nf ng ni nl no np nr nu nz om pa pe pf pg ph pk pl pm pn pr ps pt pw py " +
            "qa re ro rs ru rw sa sb sc sd se sg sh si sj sk sl sm sn so sr ss st sv sx sy sz tc td tf tg " +
            "th tj tk tl tm tn to tr tt tv tw tz ua ug um us uy uz va vc ve vg vi vn vu wf ws ye yt za zm " +
            "zw").split(' ')

    // Names used instead of the system's country names.
    private val own: Map<String, String> = mapOf(
        "cn" to "中国大陆",
        "hk" to "中国香港",
        "mo" to "中国澳门",
        "tw" to "中国台湾",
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
        "zh-TW" -> Locale.TRADITIONAL_CHINESE
        "en" -> Locale.ENGLISH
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
