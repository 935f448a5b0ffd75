/*
 * Rule helpers for the rules screens: kind labels, value parsing and placement, target labels and
 * colours, and the preset services. TargetPill draws one target as a small coloured tag, and
 * hostOf cuts the host out of a typed address.
 */
package dev.ralmevo.nextbox.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Rule
import dev.ralmevo.nextbox.ui.T
import dev.ralmevo.nextbox.ui.flagged
import dev.ralmevo.nextbox.ui.theme.Nb
import dev.ralmevo.nextbox.ui.theme.NbColors
import java.util.regex.Pattern

// Rule helpers for the rules screens: kind labels, value parsing and placement, target labels and colours.
object RuleUi {
    val siteKinds = listOf("suffix", "domain", "keyword", "regex")

    private val ipv4 = Regex(
        "^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})(/(\\d{1,2}))?$",
    )
    private val ipv6 = Regex(
        "^([0-9a-fA-F]*:[0-9a-fA-F:.]*)(?:/(\\d{1,3}))?$",
    )
    private val siteName = Regex("^([a-z0-9_]([a-z0-9_-]*[a-z0-9_])?\\.)*[a-z0-9]([a-z0-9-]*[a-z0-9])?$")
    private val geositeName = Regex("^[a-z0-9!@._-]+$")

    fun applies(rule: Rule) = rule.kind != "ads" && rule.kind != "scene" && rule.kind != "process"

    /** Values among [values] (normalized for [kind]) already held by rules of
     *  [kind] whose target is not [replacing], mapped to that target. */
    fun conflicts(
        rules: List<Rule>,
        kind: String,
        values: Collection<String>,
        replacing: String,
    ): Map<String, String> {
        val wanted = values.map { normalize(kind, it) }.toSet()
        val found = LinkedHashMap<String, String>()
        for (r in rules) {
            if (r.kind != kind || r.target == replacing) continue
            r.values.filter { it in wanted }.forEach { found[it] = r.target }
        }
        return found
    }

    /** Number of entries in enabled, applicable rules whose target passes
     *  [accepts]. Rule sets count their items' values; a cidr rule holding
     *  all ranges of a service counts that service as one entry. */
    fun count(
        rules: List<Rule>,
        accepts: (String) -> Boolean,
    ): Int = rules.filter { !it.disabled && applies(it) && accepts(it.target) }.sumOf { rule ->
        when {
            rule.isSet -> rule.items.sumOf { it.values.size }
            rule.kind == "cidr" -> {
                val packs = services.filter {
                    it.cidrs.isNotEmpty() && rule.values.containsAll(it.cidrs)
                }
                rule.values.size - packs.sumOf { it.cidrs.size } + packs.size
            }
            else -> rule.values.size
        }
    }

    /** Display name of a rule kind; unknown kinds are shown as they are. */
    fun kindLabel(kind: String): String =
        when (kind) {
            "suffix" -> T("域名")
            "domain" -> T("完整域名")
            "keyword" -> T("域名关键词")
            "regex" -> T("域名正则")
            "geoip" -> T("地区 IP")
            "geosite" -> T("网站分类")
            "srcip" -> T("来源 IP")
            "process" -> T("电脑程序")
            "package" -> T("应用")
            "network" -> T("网络")
            "port" -> T("端口")
            "cidr" -> T("IP 段")
            else -> kind
        }

    /** The node id a `node:<id>` ref points at. 0 when the ref is not one
     *  or the id is not a number. */
    fun nodeId(ref: String) = ref.removePrefix("node:").takeIf { ref.startsWith("node:") }?.toLongOrNull() ?: 0L

    /** Canonical stored form of a value of [kind]. */
    fun normalize(
        kind: String,
        value: String,
    ): String {
        val t = value.trim()
        return when (kind) {
            // Stored lowercase and without leading dots.
            "suffix" -> {
                t.lowercase().trimStart('.')
            }

            // Stored lowercase.
            "domain", "keyword", "geosite", "geoip", "network" -> {
                t.lowercase()
            }

            // Port ranges are stored with '-' as separator.
            "port" -> {
                t.replace(':', '-')
            }

            // A bare address becomes a single-host prefix.
            "cidr", "srcip" -> {
                when {
                    t.isEmpty() -> {
                        t
                    }

                    '/' !in t -> {
                        if (':' in t) {
                            "$t/128"
                        } else {
                            "$t/32"
                        }
                    }

                    else -> {
                        t
                    }
                }
            }

            else -> {
                t
            }
        }
    }

    fun parseValues(
        kind: String,
        raw: String,
    ): Pair<List<String>, List<String>> {
        val ok = ArrayList<String>()
        val rejected = ArrayList<String>()
        for (tok in (if (kind == "regex") raw.split('\n') else raw.split('\n', ',', '，', '、', ' ', ';', '；'))
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        ) {
            val v = normalize(kind, if (kind == "suffix" || kind == "domain") hostOf(tok) else tok)
            if (isValid(kind, v)) ok += v else rejected += tok
        }
        return ok.distinct() to rejected
    }

    private fun isValid(
        kind: String,
        v: String,
    ): Boolean {
        fun octetsOk(
            m: MatchResult,
        ): Boolean {
            for (i in 1..4) {
                if ((m.groups[i]?.value ?: "").toInt() > 255) return false
            }
            val p = m.groups[6]?.value ?: ""
            return p.isEmpty() || p.toInt() <= 32
        }
        if (kind == "network") {
            // 'network' kind has only two accepted strings.
            return v == "tcp" || v == "udp"
        }
        return when (kind) {
            "suffix", "domain" -> {
                siteName.matches(v)
            }

            "geosite" -> {
                geositeName.matches(v)
            }

            "regex" -> {
                runCatching { Regex(v) }.isSuccess
            }

            "cidr", "srcip" -> {
                ipv4.matchEntire(v)?.let { octetsOk(it) }
                    ?: ipv6.matchEntire(v)?.let { val p = it.groups[2]?.value ?: ""
                        return@let p.isEmpty() || p.toInt() <= 128
                    }
                    ?: false
            }

            "port" -> {
                Regex("^(\\d{1,5})(-(\\d{1,5}))?$").matchEntire(v)?.let {
                    val a = it.groupValues[1].toInt()
                    val b = it.groupValues[3].ifEmpty { it.groupValues[1] }.toInt()
                    a in 1..65535 && b in a..65535
                } ?: false
            }

            "url" -> {
                Pattern.compile("^https?://[^\\s/]+", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE).matcher(v)
                    .find()
            }

            else -> {
                v.isNotEmpty()
            }
        }
    }

    fun policyId(ref: String) = ref.removePrefix("policy:").takeIf { ref.startsWith("policy:") }?.toLongOrNull() ?: 0L

    fun place(
        rules: List<Rule>,
        kind: String,
        values: Collection<String>,
        target: String,
        disabled: Boolean = false,
    ): List<Rule> {
        val wanted = values.map { normalize(kind, it) }.filter { it.isNotEmpty() }.distinct()
        if (wanted.isEmpty()) return rules
        val result = remove(rules, kind, wanted).toMutableList()
        // Merge into an existing unnamed, app-less rule of the same kind,
        // target and enabled state.
        val i =
            result.indexOfFirst {
                it.kind == kind && it.target == target && it.disabled == disabled &&
                    it.name.isEmpty() && it.app.isEmpty()
            }
        if (i >= 0) {
            val old = result[i]
            result[i] = old.copy(values = (old.values + wanted).distinct())
        } else {
            // Otherwise a new rule goes where Route places new rules.
            val at = Route.insertAt(result)
            result.add(at, Rule(kind, wanted.distinct(), target, disabled))
        }
        return result
    }

    /** Remove these values from rules of [kind]; an emptied rule is deleted. */
    fun remove(
        rules: List<Rule>,
        kind: String,
        values: Collection<String>,
    ): List<Rule> {
        val drop = values.toSet()
        return rules.mapNotNull { r ->
            if (r.kind != kind) return@mapNotNull r
            val left = r.values.filter { it !in drop }
            when {
                left.size == r.values.size -> r // nothing to remove
                left.isEmpty() -> null // emptied rule is deleted
                else -> r.copy(values = left)
            }
        }
    }

    fun service(id: String) = services.find { it.id == id }

    fun siteKindLabel(kind: String): String =
        when (kind) {
            "domain" -> T("只匹配这个域名")
            "suffix" -> T("域名及所有子域名")
            "keyword" -> T("域名包含关键词")
            "regex" -> T("域名符合正则")
            else -> kindLabel(kind)
        }

    fun targetColors(
        target: String,
        c: NbColors,
    ) =
        when {
            target == "direct" -> {
                // Green tones.
                if (c.dark) {
                    Pair(Color(0xFF1F3B2C), Color(0xFF86E0A8))
                } else {
                    Pair(Color(0xFFE2F3E8), Color(0xFF0F6A3A))
                }
            }

            target == "block" -> {
                // Red tones.
                if (c.dark) {
                    Pair(Color(0xFF452327), Color(0xFFF7A1A6))
                } else {
                    Pair(Color(0xFFFBE4E5), Color(0xFFA32A30))
                }
            }

            // Blue tones.
            target.startsWith("policy:") -> {
                if (c.dark) {
                    Pair(Color(0xFF233552), Color(0xFFA9C4F5))
                } else {
                    Pair(Color(0xFFE6EEFC), Color(0xFF2C4F8A))
                }
            }

            else -> {
                Pair(c.accentSoft, c.accentInk)
            }
        }

    fun targetLabel(
        target: String,
        policies: List<PolicyView>,
    ): String {
        if (target == "proxy") return T("代理")
        if (target == "direct") return T("直连")
        if (target == "block") return T("拦截")
        if (target.startsWith("node:")) {
            val node = Repo.allNodes.value.firstOrNull { it.id == nodeId(target) }
            return node?.let { flagged(it.name, it.region) } ?: T("已删除的节点")
        }
        return policies.firstOrNull { it.id == policyId(target) }?.name ?: T("已删除的分组代理")
    }

    private val telegramIPs = listOf(
        "91.105.192.0/23",
        "91.108.4.0/22",
        "91.108.8.0/22",
        "91.108.12.0/22",
        "91.108.16.0/22",
        "91.108.20.0/22",
        "91.108.56.0/22",
        "149.154.160.0/20",
        "185.76.151.0/24",
        "2001:67c:4e8::/48",
        "2001:b28:f23c::/47",
        "2001:b28:f23f::/48",
        "2a0a:f280::/32",
    )

    private val steamStore = listOf(
        "steampowered.com",
        "steamcommunity.com",
        "steamstatic.com",
        "steamusercontent.com",
        "steam-chat.com",
        "steam-api.com",
        "steamgames.com",
        "steamserver.net",
        "s.team",
        "steam.tv",
        "steamdeck.com",
        "valvesoftware.com",
        "steamcommunity-a.akamaihd.net",
        "steamstore-a.akamaihd.net",
        "steamuserimages-a.akamaihd.net",
        "steamusercontent-a.akamaihd.net",
        "steamvideo-a.akamaihd.net",
        "steambroadcast.akamaized.net",
        "steammobile.akamaized.net",
    )
    private val steamDownload = listOf(
        "steamcontent.com",
        "steampipe.akamaized.net",
        "steampipe-kr.akamaized.net",
        "steampipe-partner.akamaized.net",
        "steampowered.com.8686c.com",
        "steamstatic.com.8686c.com",
        "st.dl.bscstorage.net",
        "st.dl.pinyuncloud.com",
        "xz.pphimalayanrt.com",
        "steamchina.com",
        "wmsjsteam.com",
    )
    val services = listOf(
        Service("google", "Google", listOf("google")),
        Service("youtube", "YouTube", listOf("youtube")),
        Service("telegram", "Telegram", listOf("telegram"), telegramIPs),
        Service("openai", "ChatGPT / OpenAI", listOf("openai")),
        Service("anthropic", "Claude", listOf("anthropic")),
        Service("gemini", "Gemini", listOf("google-gemini")),
        Service("ai", "其他 AI", listOf("category-ai-!cn")),
        Service("netflix", "Netflix", listOf("netflix")),
        Service("disney", "Disney+", listOf("disney")),
        Service("spotify", "Spotify", listOf("spotify")),
        Service("tiktok", "TikTok", listOf("tiktok")),
        Service("github", "GitHub", listOf("github")),
        Service("twitter", "X / Twitter", listOf("twitter")),
        Service("instagram", "Instagram", listOf("instagram")),
        Service("facebook", "Facebook", listOf("facebook")),
        Service("apple", "Apple", listOf("apple")),
        Service("microsoft", "Microsoft", listOf("microsoft")),
        Service("steam", "Steam", emptyList(), suffix = steamStore),
        Service("bilibili", "哔哩哔哩", listOf("bilibili")),
        Service("steam-download", "Steam 下载", emptyList(), suffix = steamDownload, offered = false),
        Service("games-cn", "游戏下载（国内 CDN）", listOf("category-games@cn"), offered = false),
    )

    /** Service ids grouped for display. */
    val serviceGroups = listOf(
        "AI" to
            listOf("openai", "anthropic", "gemini", "ai"),
        "影音" to
            listOf("youtube", "netflix", "disney", "spotify", "tiktok", "bilibili"),
        "社交" to listOf("telegram", "twitter", "instagram", "facebook"),
        "常用" to listOf("google", "github", "apple", "microsoft", "steam"),
    )
}

/**
 * Target pill: the target's label (or [tagsOverride] when given) on a rounded background in the
 * target's colors.
 */
@Composable
fun TargetPill(label: String, targets: List<PolicyView>, modifier: Modifier = Modifier, tagsOverride: String? = null) {
    val (bg, fg) = RuleUi.targetColors(label, Nb.c)
    // A non-null tagsOverride always replaces the computed label.
    Text(
        tagsOverride ?: RuleUi.targetLabel(label, targets),
        modifier.clip(RoundedCornerShape(8.dp)).background(bg).padding(horizontal = 8.dp, vertical = 3.dp),
        color = fg, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
    )
}

/**
 * The host of a typed address or connection destination: scheme, user, path and port are cut
 * off, so "https://a.example.com:8443/x" and "a.example.com:443" both give "a.example.com". A
 * bare IPv6 address is kept whole and a bracketed one loses its brackets.
 */
fun hostOf(address: String): String {
    val t = address.trim().substringAfter("://").substringBefore('/').substringBefore('?').substringBefore('#').substringAfterLast('@')
    if (t.startsWith("[")) return t.substringAfter('[').substringBefore(']')
    // One colon is a port; more colons make an IPv6 address.
    return if (t.count { it == ':' } == 1) t.substringBefore(':') else t
}
