/*
 * Keeps the app's saved settings in one SharedPreferences file named "nextbox" and mirrors each
 * setting into a MutableStateFlow, exposed read-only, so observers see changes. init must run
 * before anything else: it opens the file, records whether it already held data, and fills every
 * flow from disk. Until then the flows hold defaults, and any member that touches sp throws,
 * because that lateinit field is unset. Setters update the flow first and then queue an
 * asynchronous apply, so observers see the new value before it reaches disk. exportJson and
 * importJson move a subset of these settings to and from a JSON backup, split into appearance
 * (experience) and feature (infra) groups.
 */
package dev.ralmevo.nextbox.data

import android.content.Context
import android.content.SharedPreferences
import dev.ralmevo.nextbox.ui.Lang
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object Prefs {
    /** 分流范围：global 全局（转发全部流量）· apps 指定应用 */
    const val SCOPE_GLOBAL = "global"
    /**
     * Only migrateRoute writes this value, for a legacy "direct"; importJson turns "direct" into
     * global and accepts only global or apps.
     */
    const val SCOPE_DIRECT = "direct"
    const val SCOPE_APPS = "apps"

    /** 指定应用模式：仅列表内走代理 · 列表内直连 */
    const val APPS_INCLUDE = "include"
    const val APPS_EXCLUDE = "exclude"

    /**
     * Each Pref pairs a storage key with a default, and the default's runtime type (Boolean, Int
     * or String) picks the SharedPreferences accessor that load and put use.
     */
    private val scope = Pref("route_scope", SCOPE_GLOBAL)
    private val bypass = Pref("bypass_cn", false)
    /**
     * load and put have no branch for sets, so this list is read in init with getStringSet and
     * written only by setPerAppList with putStringSet.
     */
    private val apps = Pref("per_app_list", emptySet<String>())
    private val speed = Pref("notify_speed", true)
    private val stats = Pref("notify_stats", true)
    private val billing = Pref("billing_day", 1)
    private val fake = Pref("fake_ip", true)
    private val owner = Pref("show_apps", false)
    private val glassPref = Pref("glass", false)
    private val lang = Pref("language", "auto")
    private val subHours = Pref("sub_auto_hours", 24)
    private val hideRecentsPref = Pref("hide_recents", false)
    // 对外只读的监听流
    val routeScope = scope.flow.asStateFlow()
    val bypassCn = bypass.flow.asStateFlow()
    val perAppList = apps.flow.asStateFlow()
    val notifySpeed = speed.flow.asStateFlow()
    val notifyStats = stats.flow.asStateFlow()
    val billingDay = billing.flow.asStateFlow()
    val fakeIp = fake.flow.asStateFlow()
    val showApps = owner.flow.asStateFlow()
    val glass = glassPref.flow.asStateFlow()
    val language = lang.flow.asStateFlow()
    val subAutoHours = subHours.flow.asStateFlow()
    val hideRecents = hideRecentsPref.flow.asStateFlow()

    /**
     * The flow starts at default and holds it until init, load or a setter replaces it.
     */
    class Pref<T>(val key: String, val default: T) {
        val flow: MutableStateFlow<T> = MutableStateFlow(default)
    }

    private lateinit var sp: SharedPreferences
    // init() 时偏好文件已有数据，视为由旧版升级
    private var hadData = false
    // 已有分流范围键时无需再迁移旧分流值
    private var migrated = true
    /**
     * True only when the file had at least one key at init time; false before init and on a fresh
     * install.
     */
    val upgraded get() = hadData

    /**
     * Example: autoSelectTimeoutPref has default 5000, so the Int branch calls
     * getInt("auto_select_timeout", 5000). A null String falls back to default, and a default of
     * any other type leaves the flow at its default.
     */
    private fun <T> load(p: Pref<T>) {
        p.flow.value = when (p.default) {
            is Boolean -> sp.getBoolean(p.key, p.default)
            is Int -> sp.getInt(p.key, p.default)
            is String -> sp.getString(p.key, p.default) ?: p.default
            else -> p.default
        } as T
    }

    /**
     * The flow is set synchronously before the write. A value that is not Boolean, Int or String
     * updates the flow but adds nothing to the editor, so nothing is stored.
     */
    private fun <T> put(p: Pref<T>, v: T) {
        p.flow.value = v
        sp.edit().apply {
            when (v) {
                is Boolean -> putBoolean(p.key, v)
                is Int -> putInt(p.key, v)
                is String -> putString(p.key, v)
            }
        }.apply()
    }

    fun init(ctx: Context) {
        sp = ctx.getSharedPreferences("nextbox", Context.MODE_PRIVATE)
        // Computed before the glass write below, so that write never counts as existing data.
        hadData = sp.all.isNotEmpty()
        migrated = sp.contains(scope.key)   // 旧版升级且尚无分流范围键时为 false
        scope.flow.value = sp.getString(scope.key, scope.default) ?: scope.default
        bypass.flow.value = sp.getBoolean(bypass.key, bypass.default)
        apps.flow.value = (sp.getStringSet(apps.key, emptySet()) ?: emptySet()).toSet()
        speed.flow.value = sp.getBoolean(speed.key, true)
        stats.flow.value = sp.getBoolean(stats.key, true)
        billing.flow.value = sp.getInt(billing.key, 1)
        fake.flow.value = sp.getBoolean(fake.key, true)
        owner.flow.value = sp.getBoolean(owner.key, false)
        // 老用户首启补开一次毛玻璃（之后可关）
        if (hadData && !sp.contains(glassPref.key)) sp.edit().putBoolean(glassPref.key, true).apply()
        // After the write above, an upgraded user with no glass key reads true, while a fresh
        // install reads false.
        glassPref.flow.value = sp.getBoolean(glassPref.key, false)
        lang.flow.value = sp.getString(lang.key, "auto") ?: "auto"
        subHours.flow.value = sp.getInt(subHours.key, 24)
        hideRecentsPref.flow.value = sp.getBoolean(hideRecentsPref.key, false)
        // autoUpdatePref is loaded here directly rather than through the load list below.
        autoUpdatePref.flow.value = sp.getBoolean(autoUpdatePref.key, true)
        // Every pref listed here has a Boolean, Int or String default, which load requires. A pref
        // left out of this list keeps its default until its setter runs.
        listOf(
            textModePref, appModePref, autoConnectPref, autoSelectPref, autoSelectAllPref,
            autoSelectTimeoutPref, autoSelectWatchPref, fabTipPref, ruleCardsDetailedPref,
            policyOpenPref, bgImagePref, bgOpacityPref, bgBlurPref,
        ).forEach { load(it) }
    }

    // 更新检查：上次运行的版本 / 用户跳过的版本 / 上次检查时刻 / 新版说明
    var lastRunVersion: String
        get() = sp.getString("last_run_version", "") ?: ""
        set(v) = sp.edit().putString("last_run_version", v).apply()
    /**
     * These read and write sp directly and have no flow. An empty string or 0L means nothing has
     * been stored yet.
     */
    var skippedVersion: String
        get() = sp.getString("update_skipped", "") ?: ""
        set(v) = sp.edit().putString("update_skipped", v).apply()
    var updateChecked: Long
        get() = sp.getLong("update_checked", 0L)
        set(v) = sp.edit().putLong("update_checked", v).apply()
    var updateNotes: String
        get() = sp.getString("update_notes", "") ?: ""
        set(v) = sp.edit().putString("update_notes", v).apply()

    private val autoUpdatePref = Pref("auto_update", true)
    val autoUpdate = autoUpdatePref.flow.asStateFlow()

    fun setAutoUpdate(on: Boolean) {
        autoUpdatePref.flow.value = on
        sp.edit().putBoolean(autoUpdatePref.key, on).apply()
    }

    // 规则页「卡片 / 纯文本」编辑模式（不进备份）
    private val textModePref = Pref("rule_text_mode", false)
    val ruleTextMode = textModePref.flow.asStateFlow()
    fun setRuleTextMode(value: Boolean) = put(textModePref, value)
    // 规则卡片是否显示详细信息（不进备份）
    private val ruleCardsDetailedPref = Pref("rule_cards_detailed", false)
    val ruleCardsDetailed = ruleCardsDetailedPref.flow.asStateFlow()
    fun setRuleCardsDetailed(value: Boolean) = put(ruleCardsDetailedPref, value)

    // 指定应用模式（进备份）
    private val appModePref = Pref("per_app_mode", APPS_INCLUDE)
    val perAppMode = appModePref.flow.asStateFlow()
    fun setPerAppMode(value: String) = put(appModePref, value)

    // 自动连接（进备份）
    private val autoConnectPref = Pref("auto_connect", false)
    val autoConnect = autoConnectPref.flow.asStateFlow()
    fun setAutoConnect(value: Boolean) = put(autoConnectPref, value)
    // 自动选节点（进备份）
    private val autoSelectPref = Pref("auto_select", false)
    val autoSelect = autoSelectPref.flow.asStateFlow()
    fun setAutoSelect(value: Boolean) = put(autoSelectPref, value)
    private val autoSelectAllPref = Pref("auto_select_all", false)
    val autoSelectAll = autoSelectAllPref.flow.asStateFlow()
    fun setAutoSelectAll(value: Boolean) = put(autoSelectAllPref, value)
    // 自动选节点超时毫秒（1-10 秒）
    private val autoSelectTimeoutPref = Pref("auto_select_timeout", 5000)
    val autoSelectTimeout = autoSelectTimeoutPref.flow.asStateFlow()
    /**
     * Clamped to 1000..10000 ms before storing: 500 becomes 1000 and 15000 becomes 10000.
     */
    fun setAutoSelectTimeout(ms: Int) = put(autoSelectTimeoutPref, ms.coerceIn(1000, 10000))
    private val autoSelectWatchPref = Pref("auto_select_watch", false)
    val autoSelectWatch = autoSelectWatchPref.flow.asStateFlow()
    fun setAutoSelectWatch(value: Boolean) = put(autoSelectWatchPref, value)
    // 已展开的策略 id（逗号分隔）
    private val policyOpenPref = Pref("policy_open", "")
    val policyOpen = policyOpenPref.flow.asStateFlow()
    /**
     * Splits the stored list, drops empty pieces (so "" gives an empty set), then removes the id
     * if present or adds it if not. Example: "3,7" toggling 7 gives "3"; toggling 5 gives "3,7,5".
     */
    fun togglePolicyOpen(id: Long) = put(policyOpenPref,
        policyOpenPref.flow.value.split(',').filter { it.isNotEmpty() }.toMutableSet()
            .apply { if (!remove(id.toString())) add(id.toString()) }.joinToString(","))
    /**
     * Checks the string passed by the caller, not the flow. Matching is per piece, so id 1 is not
     * found in "11".
     */
    fun isPolicyOpen(key: String, id: Long) = key.split(',').contains(id.toString())

    // 背景：图片 + 不透明度 + 模糊
    private val bgImagePref = Pref("bg_image", "")
    val bgImage = bgImagePref.flow.asStateFlow()
    fun setBgImage(id: String) = put(bgImagePref, id)
    /**
     * Stored as given; no range is enforced here.
     */
    private val bgOpacityPref = Pref("bg_opacity", 78)
    val bgOpacity = bgOpacityPref.flow.asStateFlow()
    fun setBgOpacity(value: Int) = put(bgOpacityPref, value)
    private val bgBlurPref = Pref("bg_blur", "light")
    val bgBlur = bgBlurPref.flow.asStateFlow()
    fun setBgBlur(value: String) = put(bgBlurPref, value)
    // 浮动按钮提示只显示一次
    private val fabTipPref = Pref("fab_tip_shown", false)
    val fabTipShown = fabTipPref.flow.asStateFlow()
    /**
     * Only sets the flag to true; nothing here resets it.
     */
    fun setFabTipShown() = put(fabTipPref, true)

    // 一次性提示是否已显示
    fun markShown(key: String) { sp.edit().putBoolean("shown_$key", true).apply() }
    /**
     * One-time flags use a "shown_" prefix, kept apart from the keys the flows use.
     */
    fun shown(key: String): Boolean = sp.getBoolean("shown_$key", false)
    // 旧版测速模式只取一次并删掉旧键；无效值时老用户按 url
    fun takeLegacyTestMode(): String? {
        // The guard reads "shown_test_mode_shared", the same key written below, so the legacy
        // value is taken at most once.
        if (shown("test_mode_shared")) return null
        val mode = sp.getString("test_mode", null)
        // The old key is removed and the flag set before the value is checked, so even an invalid
        // value is used up.
        sp.edit().remove("test_mode").putBoolean("shown_test_mode_shared", true).apply()
        // With a missing or unknown value, an upgraded user gets "url" and a fresh install gets
        // null.
        if (mode != "tcp" && mode != "url") return if (hadData) "url" else null
        return mode
    }
    // 纯界面状态开关（不进备份）
    fun uiFlag(key: String, default: Boolean): Boolean = sp.getBoolean("ui_$key", default)
    fun setUiFlag(key: String, value: Boolean) { sp.edit().putBoolean("ui_$key", value).apply() }
    fun setGlass(value: Boolean) { glassPref.flow.value = value; sp.edit().putBoolean(glassPref.key, value).apply() }

    // App 语言："auto" 跟随系统 · "zh-CN" 简体 · "zh-TW" 繁体 · "en" 英文
    fun setLanguage(tag: String) { lang.flow.value = tag; sp.edit().putString(lang.key, tag).apply() }
    // 旧版分流值迁移：direct→direct · rule→global+中国站直连 · 其它→global
    fun migrateRoute(old: String) {
        // migrated is true when the scope key existed at init, so this runs at most once per
        // process. setRouteScope then writes that key, so later launches skip the migration too.
        if (migrated) return
        migrated = true
        when (old) {
            "direct" -> setRouteScope("direct")
            "rule" -> { setRouteScope("global"); setBypassCn(true) }
            else -> setRouteScope("global")
        }
    }
    // 分流范围（影响功能，进备份）
    fun setRouteScope(value: String) { scope.flow.value = value; sp.edit().putString(scope.key, value).apply() }
    // 中国站直连
    fun setBypassCn(value: Boolean) { bypass.flow.value = value; sp.edit().putBoolean(bypass.key, value).apply() }
    // 指定应用名单（进备份）
    fun setPerAppList(value: Set<String>) { apps.flow.value = value; sp.edit().putStringSet(apps.key, value).apply() }
    // 通知：显示网速 / 显示用量（进备份）
    fun setNotifySpeed(value: Boolean) { speed.flow.value = value; sp.edit().putBoolean(speed.key, value).apply() }
    fun setNotifyStats(value: Boolean) { stats.flow.value = value; sp.edit().putBoolean(stats.key, value).apply() }
    // 账单日每月 1..28（进备份）
    fun setBillingDay(value: Int) { billing.flow.value = value.coerceIn(1, 28); sp.edit().putInt(billing.key, billing.flow.value).apply() }
    // Fake-IP（进备份）
    fun setFakeIp(value: Boolean) { fake.flow.value = value; sp.edit().putBoolean(fake.key, value).apply() }
    // 显示指定应用按钮
    fun setShowApps(value: Boolean) { owner.flow.value = value; sp.edit().putBoolean(owner.key, value).apply() }
    // 订阅自动更新间隔（小时，进备份）
    fun setSubAutoHours(value: Int) { subHours.flow.value = value; sp.edit().putInt(subHours.key, value).apply() }
    // 最近任务中隐藏（进备份）
    fun setHideRecents(value: Boolean) { hideRecentsPref.flow.value = value; sp.edit().putBoolean(hideRecentsPref.key, value).apply() }

    // ——— 备份导出 / 导入：experience 为外观偏好，infra 为功能偏好 ———

    fun exportJson(experience: Boolean = true, infra: Boolean = true): String = buildJsonObject {
        if (experience) {
            put("glass", glass.value); put("language", language.value); put("hideRecents", hideRecents.value)
        }
        if (infra) {
            put("routeScope", routeScope.value)
            put("perAppMode", perAppMode.value)
            put("perAppList", JsonArray(perAppList.value.toList().map { JsonPrimitive(it) }))
            put("notifySpeed", notifySpeed.value)
            put("notifyStats", notifyStats.value); put("billingDay", billingDay.value)
            put("latencyMode", Repo.state.value.settings.testMode)
            put("fakeIp", fakeIp.value); put("subAutoHours", subAutoHours.value)
            put("autoConnect", autoConnect.value); put("autoSelect", autoSelect.value)
            put("autoSelectAll", autoSelectAll.value); put("autoSelectTimeout", autoSelectTimeout.value)
            put("autoSelectWatch", autoSelectWatch.value)
        }
    }.toString()
    fun importJson(payload: String, experience: Boolean = true, infra: Boolean = true) {
        // If parsing fails or the root is not an object, the method returns and changes nothing.
        val o = runCatching { nbJson.parseToJsonElement(payload) as JsonObject }.getOrNull() ?: return
        // Accepts only content exactly "true" or "false", so any other value yields null and that
        // setting stays as it is.
        fun JsonObject.bool(k: String) = (this[k] as? JsonPrimitive)?.content?.let { if (it == "true") true else if (it == "false") false else null }
        fun JsonObject.int(k: String) = (this[k] as? JsonPrimitive)?.content?.toIntOrNull()
        // Requires a JSON string, so a number or boolean under these keys is ignored.
        fun JsonObject.str(k: String) = (this[k] as? JsonPrimitive)?.takeIf { it.isString }?.content
        // Each key is applied on its own, so a missing or invalid key leaves that setting
        // unchanged while the others still import.
        if (experience) {
            o.bool("glass")?.let(::setGlass)
            // Only the four known tags are accepted; each one is stored and then passed to
            // Lang.apply.
            o.str("language")?.takeIf { it in arrayOf("auto", "zh-CN", "zh-TW", "en") }?.let { setLanguage(it); Lang.apply(it) }
            o.bool("hideRecents")?.let(::setHideRecents)
        }
        if (infra) {
            // Example: "direct" is stored as "global", "apps" is kept, and any other value is
            // ignored.
            o.str("routeScope")?.let { if (it == "direct") "global" else it }?.takeIf { it == SCOPE_GLOBAL || it == SCOPE_APPS }?.let(::setRouteScope)
            o.str("perAppMode")?.takeIf { it == APPS_INCLUDE || it == APPS_EXCLUDE }?.let(::setPerAppMode)
            (o["perAppList"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content }?.let { setPerAppList(it.toSet()) }
            o.bool("notifySpeed")?.let(::setNotifySpeed); o.bool("notifyStats")?.let(::setNotifyStats)
            // billingDay is clamped by its setter, but subAutoHours is stored as given.
            // toIntOrNull rejects "7.5", so that key is skipped.
            o.int("billingDay")?.let(::setBillingDay); o.bool("fakeIp")?.let(::setFakeIp)
            o.int("subAutoHours")?.let(::setSubAutoHours)
            o.bool("autoConnect")?.let(::setAutoConnect)
            o.bool("autoSelect")?.let(::setAutoSelect)
            // The timeout goes through setAutoSelectTimeout, so imported values are clamped to
            // 1000..10000 as well.
            o.bool("autoSelectAll")?.let(::setAutoSelectAll); o.int("autoSelectTimeout")?.let(::setAutoSelectTimeout)
            o.bool("autoSelectWatch")?.let(::setAutoSelectWatch)
        }
    }
}
