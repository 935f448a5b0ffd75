/*
 * Converts between the stored list of route rules and a plain-text form the user edits, and
 * decides which rules are shown, in force, and where they send traffic. fromText reads the text
 * line by line through parseItem and fromTextTarget, merges lines, and collects numbered error
 * messages. It then restores names and hidden scene steps from the previous list. toText writes
 * the reverse, skipping hidden steps and writing policy ids as names through targetText. The other
 * functions are stateless editor helpers, so settings and the policy list are passed in on every
 * call.
 */
package dev.ralmevo.nextbox.ui.screens

import dev.ralmevo.nextbox.data.PolicyView
import dev.ralmevo.nextbox.data.Repo
import dev.ralmevo.nextbox.data.Rule
import dev.ralmevo.nextbox.data.Scene
import dev.ralmevo.nextbox.data.SetItem
import dev.ralmevo.nextbox.data.Settings
import dev.ralmevo.nextbox.ui.T

/** The rule model in Route: ads, scene:cn and the routing rules. */
object Route {
    /**
     * Built-in scene step ids, in the order defaults() lays them out after the ads step; only "cn"
     * can be written in the text form.
     */
    val sceneIds = listOf("ai", "media", "games", "cn")

    // Scene steps that always exist but are never shown in the Route list.
    private val hiddenScenes = setOf("ai", "media", "games")

    /**
     * False both when no scene has this id and when the scene exists but is switched off.
     */
    fun sceneOn(s: Settings, id: String) = s.scenes.firstOrNull { it.id == id }?.enabled == true

    /** Kinds a rule set item can have. */
    val setKinds = listOf(
        "suffix", "domain", "keyword", "regex",
        "geosite", "cidr", "geoip", "package", "port", "network", "srcip", "url"
    )

    // Alternative spellings accepted for each kind in the text form.
    private val kindAliases = mapOf(
        "geosite" to "geosite",
        "suffix" to "suffix", "domain_suffix" to "suffix",
        "domain" to "domain", "full" to "domain",
        "keyword" to "keyword", "domain_keyword" to "keyword",
        "regex" to "regex", "regexp" to "regex",
        "geoip" to "geoip",
        "cidr" to "cidr", "ip" to "cidr", "ip_cidr" to "cidr",
        "process" to "process", "process_name" to "process",
        "package" to "package", "package_name" to "package", "app" to "package",
        "url" to "url",
        "port" to "port", "dst_port" to "port",
        "network" to "network",
        "srcip" to "srcip", "source_ip_cidr" to "srcip", "src_ip" to "srcip"
    )
    private val ipLike = Regex("^(\\d{1,3}(\\.\\d{1,3}){3}|[0-9a-fA-F]*:[0-9a-fA-F:]+)(/\\d{1,3})?$")

    /** What the user types on the destination end of a line.
     *
     *  `policy:name` refers to a policy group by its name. */
    private fun fromTextTarget(p: List<PolicyView>, err: MutableList<String>, raw: String, no: Int): String? {
        // Keywords compare case-insensitively, but the policy name is cut from raw so its case is
        // kept: "Policy:Work" looks for the group named "Work". The 7 is the length of "policy:".
        val t = raw.lowercase()
        if (t == "proxy" || t == "direct" || t == "block") return t
        if (t.startsWith("policy:")) {
            val name = raw.substring(7).trim()
            // Names must match exactly; when names repeat, the earliest group in p wins.
            val hit = p.firstOrNull { it.name == name }
            // The stored target carries the group id, not its name.
            if (hit != null) return "policy:${hit.id}"
            // The error goes into the caller's list with the 1-based line number, and null makes
            // fromText drop the line.
            err += T("第 %d 行：没有叫“%s”的分组代理", no, name)
            return null
        }
        err += T("第 %d 行：不认识的去向“%s”", no, raw)
        return null
    }

    /**
     * Inverse of fromTextTarget: a policy id that matches no group is written as "proxy", so
     * reading the text back turns that rule into a proxy rule.
     */
    private fun targetText(raw: String, p: List<PolicyView>): String {
        if (!raw.startsWith("policy:")) return raw
        val id = RuleUi.policyId(raw)
        val hit = p.firstOrNull { it.id == id }
        return if (hit != null) "policy:${hit.name}" else "proxy"
    }

    /** A rule is in force only when the mode runs rules, its switch is on,
     *  it has something in it, and the kind applies to a phone. */
    fun active(s: Settings, r: Rule): Boolean {
        // The ads step follows only blockAds, so it stays in force even when the route mode is not
        // "rule".
        if (r.kind == "ads") return s.blockAds
        if (s.routeMode != "rule") return false
        // A scene step takes its id from its first value and follows the scene's switch, not the
        // rule's disabled flag.
        if (r.kind == "scene") return sceneOn(s, r.values.firstOrNull().orEmpty())
        if (r.kind == "process") return false // Windows-only
        return !r.disabled && r.filled
    }

    /**
     * Good rules and error messages come back together, so one bad line does not discard the rest.
     */
    class Parsed(val rules: List<Rule>, val errors: List<String>)

    /** A line is `type:value, target`; indented lines under a `set:` line
     *  are that set's items. */
    fun fromText(s: String, p: List<PolicyView>, src: List<Rule>): Parsed {
        val rules = mutableListOf<Rule>()
        val err = mutableListOf<String>()
        /**
         * i is the index of the set that indented lines attach to, or -1; every non-set branch
         * resets it, so an indented line after a plain rule is read as an ordinary line.
         */
        var i = -1
        s.split('\n').forEachIndexed { idx, raw ->
            val no = idx + 1
            val line = raw.trim()
            // Blank and comment lines leave i untouched, so a comment inside a set's block does
            // not end the set.
            if (line.isEmpty() || line.startsWith("#")) return@forEachIndexed
            // An indented line adds an item to the rule set above it.  Only
            // whitespace at the start counts.
            if (raw.first().isWhitespace() && i >= 0) {
                val item = parseItem(line)
                if (item == null) { err += T("第 %d 行：不认识“%s”", no, line); return@forEachIndexed }
                val (kind, value) = item
                if (value.isNotEmpty()) {
                    val r = rules[i]
                    val items = r.items.toMutableList()
                    // Items of one kind share a SetItem and values are de-duplicated: two "
                    // suffix:a" lines keep a single "a".
                    val at = items.indexOfFirst { it.kind == kind }
                    if (at >= 0) items[at] = items[at].copy(values = (items[at].values + value).distinct())
                    else items += SetItem(kind, listOf(value))
                    // Rule is replaced through copy rather than changed in place.
                    rules[i] = r.copy(items = items)
                } else err += T("第 %d 行：不认识“%s”", no, line)
                return@forEachIndexed
            }
            var seg = line
            // A leading "!" marks the rule as disabled.
            val off = seg.startsWith("!")
            // The rest is trimmed again, so "! suffix:a, direct" is accepted too.
            if (off) seg = seg.substring(1).trim()
            when {
                // "ads" takes no target, and a leading "!" is not stored on it.
                seg.lowercase() == "ads" -> { rules += Rule(kind = "ads", target = ""); i = -1 }
                seg.lowercase().startsWith("scene:") -> {
                    // The id lies between the first colon and an optional comma, so "scene:CN,
                    // proxy" gives "cn" and the target part is ignored.
                    val id = seg.substringAfter(":").substringBefore(",").trim().lowercase()
                    // Only cn is accepted here; the other scene steps are put back after the loop.
                    if (id == "cn") rules += Rule(kind = "scene", values = listOf(id), target = "")
                    else err += T("第 %d 行：不认识“%s”", no, seg)
                    i = -1
                }
                else -> {
                    // The first comma splits matcher from destination; everything after it is the
                    // destination.
                    val comma = seg.indexOf(',')
                    if (comma < 0) { err += T("第 %d 行：缺少去向，例如 “%s, direct”", no, seg); i = -1; return@forEachIndexed }
                    val matcher = seg.substring(0, comma).trim()
                    // fromTextTarget has already logged the reason when it returns null.
                    val goal = fromTextTarget(p, err, seg.substring(comma + 1).trim(), no)
                        ?: run { i = -1; return@forEachIndexed }
                    // A rule set is written as the matcher `set:<name>` — one
                    // line for the whole set, whose items are the indented
                    // lines under it.
                    if (matcher.lowercase().startsWith("set:")) {
                        // 4 is the length of "set:"; the name keeps its case.
                        val name = matcher.substring(4).trim()
                        if (name.isEmpty()) { err += T("第 %d 行：规则集需要名称", no); i = -1; return@forEachIndexed }
                        rules += Rule(kind = "set", target = goal, disabled = off, name = name)
                        // Indented lines that follow attach to this set.
                        i = rules.size - 1
                        return@forEachIndexed
                    }
                    val (kind, value) = parseItem(matcher)
                        ?: run { err += T("第 %d 行：不认识“%s”", no, matcher); i = -1; return@forEachIndexed }
                    // A url item is valid only as an indented line under a set.
                    if (kind == "url") { err += T("第 %d 行：规则集网址只能写在规则集里", no); i = -1; return@forEachIndexed }
                    if (value.isEmpty()) { err += T("第 %d 行：缺少值", no); i = -1; return@forEachIndexed }
                    val prev = rules.lastOrNull()
                    // Consecutive lines with the same kind, target and switch
                    // merge into one rule — never into a set or a built-in step.
                    if (prev != null && !prev.isStep && !prev.isSet && prev.kind == kind &&
                        prev.target == goal && prev.disabled == off
                    ) {
                        // Merging example: "suffix:a, direct" then "suffix:b, direct" give one
                        // suffix rule with values [a, b]; a "!" on one of them breaks the run.
                        rules[rules.size - 1] = prev.copy(values = prev.values + value)
                    } else rules += Rule(kind = kind, values = listOf(value), target = goal, disabled = off)
                    i = -1
                }
            }
        }
        // A rule rebuilt from a line of text has no name on it; re-attach the
        // name and app of the matching source rule.
        val named = src.filter { !it.isSet && !it.isStep && (it.name.isNotEmpty() || it.app.isNotEmpty()) }
            .associateBy { "${it.kind}|${it.target}|${it.values.sorted()}" }
        /**
         * The key uses sorted values, so the match does not depend on value order; when several
         * source rules share a key, associateBy keeps the last one.
         */
        val fresh = rules.map { r ->
            if (r.isSet || r.isStep) r else named["${r.kind}|${r.target}|${r.values.sorted()}"]
                ?.let { r.copy(app = it.app, name = it.name) } ?: r
        }.toMutableList()
        // Hidden steps are not in the text; put them back at their old index.
        var at = 0
        /**
         * at counts every source rule, so each hidden step returns at its old index, capped at the
         * list end: src [ads, ai, cn] with fresh [ads, cn] gives [ads, ai, cn]. A step already
         * equal to one in fresh is not added twice.
         */
        for (r in src) { if (hiddenStep(r)) { if (r !in fresh) fresh.add(at.coerceAtMost(fresh.size), r) }; at++ }
        return Parsed(fresh, err)
    }

    /** Reads `kind:value`, a URL, or a bare domain / IP into (kind, value);
     *  null if it is not understood. */
    fun parseItem(s: String): Pair<String, String>? {
        val line = s.trim()
        // URLs are tested first so the colon in "://" is never read as a kind prefix.
        if (Regex("^https?://", RegexOption.IGNORE_CASE).containsMatchIn(line)) return "url" to line
        val colon = line.indexOf(':')
        // colon > 0 means a text starting with ":" has no kind.
        val kind = if (colon > 0) kindAliases[line.substring(0, colon).lowercase()] else null
        // The value may come back empty; callers report that case themselves.
        if (kind != null) return kind to line.substring(colon + 1).trim()
        // An unknown prefix is rejected unless the text is IP-like or the prefix holds a dot:
        // "foo:bar" gives null, while "example.com:8080" falls through as a suffix.
        if (colon > 0 && !line.matches(ipLike) && !line.substring(0, colon).contains('.')) return null
        return (if (line.matches(ipLike)) "cidr" else "suffix") to line
    }

    // Built-in scene steps that are never shown in the list.
    fun hiddenStep(r: Rule) = r.kind == "scene" && r.values.firstOrNull() in hiddenScenes

    /** Built-in rules and scenes in their default order. */
    fun defaults(): Pair<List<Rule>, List<Scene>> {
        // Order: ads, then ai, media, games, cn.
        val rules = listOf(Rule(kind = "ads", target = "")) +
            sceneIds.map { Rule(kind = "scene", values = listOf(it), target = "") }
        val scenes = listOf(
            Scene("cn", true, "direct"), Scene("ai", false, "proxy"),
            Scene("media", false, "proxy"), Scene("games", false, "direct")
        )
        return rules to scenes
    }

    /** Where traffic lands when the route rules say nothing about it. */
    fun finalTarget(s: Settings, p: List<PolicyView>): String = when {
        // Direct mode always ends direct; rule mode keeps finalTarget only when it is "direct", a
        // policy id or a node id that still exists. Anything else, including a removed policy or
        // node, falls back to proxy.
        s.routeMode == "direct" -> "direct"
        s.routeMode == "rule" && s.finalTarget == "direct" -> "direct"
        s.routeMode == "rule" && s.finalTarget.startsWith("policy:") &&
            p.any { "policy:${it.id}" == s.finalTarget } -> s.finalTarget
        s.routeMode == "rule" && s.finalTarget.startsWith("node:") &&
            Repo.allNodes.value.any { "node:${it.id}" == s.finalTarget } -> s.finalTarget
        else -> "proxy"
    }

    /** Editor-only: hidden steps always, and with routeHideOff also the ads /
     *  scene steps whose switch is off. */
    fun hidden(s: Settings, r: Rule): Boolean {
        // ai, media and games steps are hidden whatever the switches say.
        if (hiddenStep(r)) return true
        if (!s.routeHideOff) return false
        if (r.kind == "ads" && !s.blockAds) return true
        if (r.kind == "scene" && !sceneOn(s, r.values.firstOrNull().orEmpty())) return true
        return false
    }

    /** New rules go right above the scene:cn step, or at the end if there is none. */
    fun insertAt(rules: List<Rule>): Int {
        // For [ads, suffix, cn] this gives 2, so the new rule lands just above cn.
        val cn = rules.indexOfFirst { it.kind == "scene" && it.values.firstOrNull() == "cn" }
        return if (cn < 0) rules.size else cn
    }

    /** Display keys unique within the list: each rule's hash plus the number
     *  of times that hash has appeared so far, giving duplicates "x#1", "x#2", … */
    fun keys(rules: List<Rule>): List<String> {
        // Counting per hash tells apart rules with equal hashes: two identical rules give "h#1"
        // and "h#2".
        val seen = HashMap<Int, Int>()
        return rules.map { r ->
            val h = r.hashCode(); val n = (seen[h] ?: 0) + 1; seen[h] = n; "$h#$n"
        }
    }

    /**
     * The ads step always shows block and a scene step always shows direct; other rules show their
     * own target.
     */
    fun target(s: Settings, r: Rule) = if (r.kind == "ads") "block" else if (r.kind == "scene") "direct" else r.target

    /** Moves a rule between display positions; idx maps each display
     *  position to its index in the list. */
    fun move(rules: List<Rule>, idx: List<Int>, from: Int, to: Int): List<Rule> {
        if (from == to) return rules
        val m = rules.toMutableList()
        val moved = m.removeAt(idx[from])
        var at = idx[to]
        // Example with idx [0,1,2], from 0 to 2: remove list index 0, at becomes 1, insert at 2,
        // so the rule ends last; from 2 to 0 inserts at 0.
        if (idx[to] > idx[from]) at -= 1          // account for the item just removed
        m.add(if (to > from) at + 1 else at, moved)
        return m
    }

    /** The editable text form: three comment lines, then the rules. */
    fun toText(rules: List<Rule>, p: List<PolicyView>): String {
        val lines = buildList<String> {
            // Header lines start with "#", so fromText skips them when the text is read back.
            add(T("# 每行一条：类型:值, 去向（proxy 当前节点 / direct 直连 / block 拦截 / policy:分组代理名称）"))
            add(T("# ads 是屏蔽广告的位置，scene:cn 是「绕过中国大陆」的位置，可以上下移动"))
            add(T("# 规则集：set:名称, 去向，下面缩进的行是它的内容；行首加 ! 表示停用"))
            for (r in rules) {
                val off = if (r.disabled) "!" else ""
                // No "!" is written, matching fromText, which ignores it on ads.
                if (r.kind == "ads") { add("ads"); continue }
                if (hiddenStep(r)) continue
                if (r.kind == "scene") { add("scene:" + r.values.firstOrNull().orEmpty()); continue }
                if (r.isSet) {
                    add("${off}set:${r.name}, ${targetText(r.target, p)}")
                    // Each value goes on its own line indented by two spaces, which fromText reads
                    // as an item of the set above.
                    for (item in r.items) for (v in item.values) add("  ${item.kind}:$v")
                    continue
                }
                // One line per value; fromText merges consecutive matching lines back into a
                // single rule.
                for (v in r.values) add("$off${r.kind}:$v, ${targetText(r.target, p)}")
            }
        }
        return lines.joinToString("\n")
    }

    // ── Title and summary ────────────────────────────────────────────────────
    fun title(r: Rule, es: (String) -> String): String {
        // Priority: the rule's name, then the set label, then a service label matched by app, then
        // the kind with the first two values.
        if (r.name.isNotEmpty()) return r.name
        if (r.isSet) return T("规则集")
        RuleUi.services.firstOrNull { it.id == r.app }?.let { return T(it.label) }
        val vals = r.values.take(2).map { valueLabel(r.kind, it, es) }
        // The count is of all values, so five values show two of them plus "5".
        val more = if (r.values.size > 2) T(" 等 %d 个", r.values.size) else ""
        return "${kindLabel(r.kind)} ${vals.joinToString("、")}$more"
    }

    fun summary(r: Rule, es: (String) -> String): String {
        // A set is summarized from its items, with a placeholder when it has none.
        if (r.isSet) return itemsSummary(r.items).ifEmpty { T("还没有内容") }
        if (r.kind == "process") return T("电脑程序，只在 Windows 版生效")
        // Named or app-linked rules list up to three values, with "…" when there are more.
        if (r.name.isNotEmpty() || r.app.isNotEmpty()) {
            val vals = r.values.take(3).joinToString("、") { valueLabel(r.kind, it, es) }
            val more = if (r.values.size > 3) "…" else ""
            return "${kindLabel(r.kind)} · $vals$more"
        }
        // Otherwise a site kind gets its site label, and any other kind gets the plain kind label.
        return RuleUi.siteKindLabel(r.kind).takeIf { r.kind in RuleUi.siteKinds } ?: kindLabel(r.kind)
    }

    fun kindLabel(kind: String) = when (kind) {
        "url" -> T("规则集网址")
        "set" -> T("规则集")
        else -> RuleUi.kindLabel(kind)
    }

    /**
     * Package values go through the caller's es function; a geosite value is shown as the label of
     * the service whose geosite list holds it, or left raw.
     */
    fun valueLabel(kind: String, v: String, es: (String) -> String) = when (kind) {
        "package" -> es(v)
        "geoip" -> Regions.name(v)
        "geosite" -> RuleUi.services.firstOrNull { v in it.geosite }?.let { T(it.label) } ?: v
        else -> v
    }

    /**
     * Items with no values are left out, and the rest are joined as "kind count" with " · ".
     */
    fun itemsSummary(items: List<SetItem>): String =
        items.filter { it.values.isNotEmpty() }.joinToString(" · ") { "${kindLabel(it.kind)} ${it.values.size}" }

    // ── Scene metadata ───────────────────────────────────────────────────────

    fun sceneTitle(id: String) = when (id) { "cn" -> T("绕过中国大陆"); else -> id }

    /**
     * Only cn has a description; every other id gets an empty string.
     */
    fun sceneDesc(id: String) = when (id) {
        "cn" -> T("国内网站和国内 IP")
        else -> ""
    }
}
