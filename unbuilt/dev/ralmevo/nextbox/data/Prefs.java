/*
 * Keeps the app's persistent settings in a SharedPreferences file named "nextbox" and mirrors each
 * one into an observable flow held by one shared singleton. Each setting is a Pref that pairs a
 * storage key, a default and a MutableFlow seeded with that default. The static block exposes each
 * of those flows through FlowAdapters.readOnly. init loads the stored values into the flows, and
 * each setter pushes a new value into its flow and then writes it back with apply(). init must run
 * before any method that reads or writes the store, because they all go through the static sp
 * field. A few extra values (the skipped update tag, the last check time and the per-id shown
 * flags) are kept only in the store, with no flow.
 */
package dev.ralmevo.nextbox.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import unnamed.Checks;
import unnamed.CollectionUtils;
import unnamed.EmptySetImpl;
import unnamed.FlowAdapters;
import unnamed.FlowFactory;
import unnamed.MutableFlow;
import unnamed.Ranges;
import unnamed.ValueFlow;
import unnamed.ValueFlowImpl;

/**
 * All state is static, so INSTANCE is only a handle and every caller shares the same flows and the
 * same store.
 */
public final class Prefs {
    public static final int $stable = 0;

    /**
     * Route scope values; migrateRoute writes the literals "direct" and "global", which equal
     * SCOPE_DIRECT and SCOPE_GLOBAL, and "global" is also the stored default for route_scope.
     */
    public static final String SCOPE_APPS = "apps";

    public static final String SCOPE_DIRECT = "direct";

    public static final String SCOPE_GLOBAL = "global";

    /**
     * Latency test modes; the test_mode Pref defaults to "url", the value of TEST_URL.
     */
    public static final String TEST_TCP = "tcp";

    public static final String TEST_URL = "url";

    /**
     * Assigned only by init; until then it is null, and every method that reaches the store stops
     * at the uninitialized check.
     */
    private static SharedPreferences sp;

    public static final Prefs INSTANCE = new Prefs();

    /**
     * One setting: its SharedPreferences key, the default used when nothing is stored, and a flow
     * created from that default, so observers see a value even before init runs.
     */
    public static final class Pref<T> {

        private final MutableFlow flow;
        private final String key;
        private final T default_;

        public Pref(String key, T obj) {
            // Calling getClass() on a null key throws NullPointerException, so a Pref can never
            // hold a null key.
            key.getClass();
            this.key = key;
            this.default_ = obj;
            this.flow = FlowFactory.create(obj);
        }

        public final T getDefault() {
            return this.default_;
        }

        public final MutableFlow getFlow() {
            return this.flow;
        }

        public final String getKey() {
            return this.key;
        }
    }

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private Prefs() {
    }

    /**
     * The getters hand out these views, built in the static block from each Pref's flow; init and
     * the setters write only to the underlying Pref flows, never to these fields.
     */
    private static final ValueFlow routeScope;

    private static final ValueFlow bypassCn;

    private static final ValueFlow perAppList;

    private static final ValueFlow notifySpeed;

    private static final ValueFlow notifyStats;

    private static final ValueFlow billingDay;

    private static final ValueFlow latencyMode;

    private static final ValueFlow fakeIp;

    private static final ValueFlow showApps;

    private static final ValueFlow glass;

    private static final ValueFlow language;

    private static final ValueFlow subAutoHours;

    /**
     * Loads every Pref from the store into its flow, one after another. A missing key yields the
     * Pref default, so on a fresh store the flows keep the defaults they were created with.
     * Calling it again reloads every flow from the store and recomputes migrated.
     */
    public final void init(Context context) {
        context.getClass();
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences("nextbox", 0);
        sharedPreferences.getClass();
        sp = sharedPreferences;
        Pref<String> scopePref = scope;
        // Computed before anything is written: migrated becomes true only when a route_scope entry
        // already exists. So migrateRoute acts on a store that has never held a scope, and never
        // on one that has.
        migrated = sharedPreferences.contains(scopePref.getKey());
        MutableFlow flow = scopePref.getFlow();
        SharedPreferences store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        // getString returns the default for a missing key; the null check below also covers a
        // stored null, so the flow never receives null.
        String scopeValue = store.getString(scopePref.getKey(), scopePref.getDefault());
        if (scopeValue == null) {
            scopeValue = scopePref.getDefault();
        }
        ((ValueFlowImpl) flow).setValue(scopeValue);
        Pref<Boolean> bypassPref = bypass;
        flow = bypassPref.getFlow();
        store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        // Unboxing the Boolean default needs it to be non-null, which holds for every Boolean Pref
        // declared in this class.
        Boolean bypassValue = store.getBoolean(bypassPref.getKey(), bypassPref.getDefault().booleanValue());
        ValueFlowImpl state = (ValueFlowImpl) flow;
        state.getClass();
        state.updateState(null, bypassValue);
        Pref<Set<String>> appsPref = apps;
        flow = appsPref.getFlow();
        store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        Set emptySet = EmptySetImpl.INSTANCE;
        // A missing key yields the empty set, and a null result also falls back to it;
        // CollectionUtils.toSet turns whatever came back into the set that is pushed to the flow.
        Set<String> stringSet = store.getStringSet(appsPref.getKey(), emptySet);
        Set set = CollectionUtils.toSet((Iterable) (stringSet != null ? stringSet : emptySet));
        state = (ValueFlowImpl) flow;
        state.getClass();
        state.updateState(null, set);
        Pref<Boolean> speedPref = speed;
        flow = speedPref.getFlow();
        store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        Boolean speedValue = store.getBoolean(speedPref.getKey(), speedPref.getDefault().booleanValue());
        state = (ValueFlowImpl) flow;
        state.getClass();
        state.updateState(null, speedValue);
        Pref<Boolean> statsPref = stats;
        flow = statsPref.getFlow();
        store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        Boolean statsValue = store.getBoolean(statsPref.getKey(), statsPref.getDefault().booleanValue());
        state = (ValueFlowImpl) flow;
        state.getClass();
        state.updateState(null, statsValue);
        Pref<Integer> billingPref = billing;
        flow = billingPref.getFlow();
        store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        // The default is read through Number so that the Integer unboxes to the int getInt needs;
        // a missing billing_day falls back to 1.
        Integer billingValue = store.getInt(billingPref.getKey(), ((Number) billingPref.getDefault()).intValue());
        state = (ValueFlowImpl) flow;
        state.getClass();
        state.updateState(null, billingValue);
        Pref<String> testModePref = testMode;
        flow = testModePref.getFlow();
        store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        // A missing or null test_mode falls back to "url".
        String testModeValue = store.getString(testModePref.getKey(), testModePref.getDefault());
        if (testModeValue == null) {
            testModeValue = testModePref.getDefault();
        }
        ((ValueFlowImpl) flow).setValue(testModeValue);
        Pref<Boolean> fakePref = fake;
        flow = fakePref.getFlow();
        store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        Boolean fakeValue = store.getBoolean(fakePref.getKey(), fakePref.getDefault().booleanValue());
        state = (ValueFlowImpl) flow;
        state.getClass();
        state.updateState(null, fakeValue);
        // The owner Pref backs the show_apps key, which is exposed as showApps; the field name
        // differs from the key, but the pairing is fixed by the Pref declarations.
        Pref<Boolean> ownerPref = owner;
        flow = ownerPref.getFlow();
        store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        Boolean ownerValue = store.getBoolean(ownerPref.getKey(), ownerPref.getDefault().booleanValue());
        state = (ValueFlowImpl) flow;
        state.getClass();
        state.updateState(null, ownerValue);
        Pref<Boolean> glassPrefLocal = glassPref;
        flow = glassPrefLocal.getFlow();
        store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        Boolean glassValue = store.getBoolean(glassPrefLocal.getKey(), glassPrefLocal.getDefault().booleanValue());
        state = (ValueFlowImpl) flow;
        state.getClass();
        state.updateState(null, glassValue);
        Pref<String> langPref = lang;
        flow = langPref.getFlow();
        store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        String langValue = store.getString(langPref.getKey(), langPref.getDefault());
        if (langValue == null) {
            langValue = langPref.getDefault();
        }
        ((ValueFlowImpl) flow).setValue(langValue);
        Pref<Integer> subHoursPref = subHours;
        flow = subHoursPref.getFlow();
        store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        // A missing sub_auto_hours falls back to 24.
        Integer subHoursValue = store.getInt(subHoursPref.getKey(), ((Number) subHoursPref.getDefault()).intValue());
        state = (ValueFlowImpl) flow;
        state.getClass();
        state.updateState(null, subHoursValue);
        // autoUpdatePref is assigned in the static block, which has finished by the time an
        // outside caller can reach INSTANCE, so it is non-null here; it is loaded last.
        Pref<Boolean> autoUpdatePrefLocal = autoUpdatePref;
        flow = autoUpdatePrefLocal.getFlow();
        store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        Boolean autoUpdateValue = store.getBoolean(autoUpdatePrefLocal.getKey(), autoUpdatePrefLocal.getDefault().booleanValue());
        state = (ValueFlowImpl) flow;
        state.getClass();
        state.updateState(null, autoUpdateValue);
    }

    /**
     * Each getter returns the view built in the static block. None of them touches sp, so they
     * work before init and then report the defaults.
     */
    public final ValueFlow getRouteScope() {
        return routeScope;
    }

    public final ValueFlow getBypassCn() {
        return bypassCn;
    }

    public final ValueFlow getPerAppList() {
        return perAppList;
    }

    public final ValueFlow getNotifySpeed() {
        return notifySpeed;
    }

    public final ValueFlow getNotifyStats() {
        return notifyStats;
    }

    public final ValueFlow getBillingDay() {
        return billingDay;
    }

    public final ValueFlow getLatencyMode() {
        return latencyMode;
    }

    public final ValueFlow getFakeIp() {
        return fakeIp;
    }

    public final ValueFlow getShowApps() {
        return showApps;
    }

    public final ValueFlow getGlass() {
        return glass;
    }

    public final ValueFlow getLanguage() {
        return language;
    }

    public final ValueFlow getSubAutoHours() {
        return subAutoHours;
    }

    /**
     * Every setter keeps one order: null-check the argument, push the value into the Pref flow,
     * then persist it with apply(), which queues the disk write. Because the flow is updated
     * before sp is checked, a call before init changes the in-memory value and then throws.
     */
    public final void setRouteScope(String scopeName) {
        scopeName.getClass();
        Pref<String> pref = scope;
        ValueFlowImpl state = (ValueFlowImpl) pref.getFlow();
        state.getClass();
        state.updateState(null, scopeName);
        SharedPreferences store = sp;
        if (store != null) {
            // There is no check against the SCOPE_ constants, so any non-null string is stored as
            // given.
            store.edit().putString(pref.getKey(), scopeName).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    public final void setBypassCn(boolean enabled) {
        Pref<Boolean> pref = bypass;
        ValueFlowImpl state = (ValueFlowImpl) pref.getFlow();
        Boolean value = Boolean.valueOf(enabled);
        state.getClass();
        state.updateState(null, value);
        SharedPreferences store = sp;
        if (store != null) {
            store.edit().putBoolean(pref.getKey(), enabled).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    /**
     * The same set object goes into the flow and into putStringSet.
     */
    public final void setPerAppList(Set<String> set) {
        set.getClass();
        Pref<Set<String>> pref = apps;
        ValueFlowImpl state = (ValueFlowImpl) pref.getFlow();
        state.getClass();
        state.updateState(null, set);
        SharedPreferences store = sp;
        if (store != null) {
            store.edit().putStringSet(pref.getKey(), set).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    public final void setNotifySpeed(boolean enabled) {
        Pref<Boolean> pref = speed;
        ValueFlowImpl state = (ValueFlowImpl) pref.getFlow();
        Boolean value = Boolean.valueOf(enabled);
        state.getClass();
        state.updateState(null, value);
        SharedPreferences store = sp;
        if (store != null) {
            store.edit().putBoolean(pref.getKey(), enabled).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    public final void setNotifyStats(boolean enabled) {
        Pref<Boolean> pref = stats;
        ValueFlowImpl state = (ValueFlowImpl) pref.getFlow();
        Boolean value = Boolean.valueOf(enabled);
        state.getClass();
        state.updateState(null, value);
        SharedPreferences store = sp;
        if (store != null) {
            store.edit().putBoolean(pref.getKey(), enabled).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    /**
     * This is the only setter whose argument is bounded before it is stored.
     */
    public final void setBillingDay(int day) {
        Pref<Integer> pref = billing;
        ValueFlowImpl state = (ValueFlowImpl) pref.getFlow();
        // The day is passed through Ranges.coerceIn with the bounds 1 and 28; the Pref default of
        // 1 lies inside them.
        int coerceIn = Ranges.coerceIn(day, 1, 28);
        state.getClass();
        Integer value = Integer.valueOf(coerceIn);
        state.updateState(null, value);
        SharedPreferences store = sp;
        if (store != null) {
            // The int written to disk is read back from the flow after the update rather than
            // taken from day, so the store gets the value coerceIn produced, not the raw argument.
            store.edit().putInt(pref.getKey(), ((Number) ((ValueFlowImpl) pref.getFlow()).getValue()).intValue()).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    /**
     * There is no check against TEST_TCP or TEST_URL; any non-null string is kept as the test
     * mode.
     */
    public final void setLatencyMode(String mode) {
        mode.getClass();
        Pref<String> pref = testMode;
        ValueFlowImpl state = (ValueFlowImpl) pref.getFlow();
        state.getClass();
        state.updateState(null, mode);
        SharedPreferences store = sp;
        if (store != null) {
            store.edit().putString(pref.getKey(), mode).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    public final void setFakeIp(boolean enabled) {
        Pref<Boolean> pref = fake;
        ValueFlowImpl state = (ValueFlowImpl) pref.getFlow();
        Boolean value = Boolean.valueOf(enabled);
        state.getClass();
        state.updateState(null, value);
        SharedPreferences store = sp;
        if (store != null) {
            store.edit().putBoolean(pref.getKey(), enabled).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    public final void setShowApps(boolean enabled) {
        Pref<Boolean> pref = owner;
        ValueFlowImpl state = (ValueFlowImpl) pref.getFlow();
        Boolean value = Boolean.valueOf(enabled);
        state.getClass();
        state.updateState(null, value);
        SharedPreferences store = sp;
        if (store != null) {
            store.edit().putBoolean(pref.getKey(), enabled).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    public final void setGlass(boolean enabled) {
        Pref<Boolean> pref = glassPref;
        ValueFlowImpl state = (ValueFlowImpl) pref.getFlow();
        Boolean value = Boolean.valueOf(enabled);
        state.getClass();
        state.updateState(null, value);
        SharedPreferences store = sp;
        if (store != null) {
            store.edit().putBoolean(pref.getKey(), enabled).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    /**
     * The tag is stored as given; "auto" is only the default, not a checked value.
     */
    public final void setLanguage(String tag) {
        tag.getClass();
        Pref<String> pref = lang;
        ValueFlowImpl state = (ValueFlowImpl) pref.getFlow();
        state.getClass();
        state.updateState(null, tag);
        SharedPreferences store = sp;
        if (store != null) {
            store.edit().putString(pref.getKey(), tag).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    /**
     * Unlike setBillingDay, hours is stored without bounds, so zero or negative values are kept as
     * passed.
     */
    public final void setSubAutoHours(int hours) {
        Pref<Integer> pref = subHours;
        ValueFlowImpl state = (ValueFlowImpl) pref.getFlow();
        Integer value = Integer.valueOf(hours);
        state.getClass();
        state.updateState(null, value);
        SharedPreferences store = sp;
        if (store != null) {
            store.edit().putInt(pref.getKey(), hours).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    /**
     * Returns the tag stored under update_skipped, or an empty string when nothing or null is
     * stored, so callers can compare it without a null check.
     */
    public final String getSkippedVersion() {
        SharedPreferences store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        String string = store.getString("update_skipped", "");
        return string == null ? "" : string;
    }

    /**
     * Written straight to the store with no flow, so nothing observes this change;
     * getSkippedVersion reads it back under the same key.
     */
    public final void setSkippedVersion(String tag) {
        tag.getClass();
        SharedPreferences store = sp;
        if (store != null) {
            store.edit().putString("update_skipped", tag).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    /** Time of the last update check; 0 if never stored. */
    public final long getUpdateChecked() {
        SharedPreferences store = sp;
        if (store == null) {
            Checks.throwUninitialized("sp");
            throw null;
        }
        return store.getLong("update_checked", 0L);
    }

    /**
     * Like the skipped tag, this value lives only in the store, and getUpdateChecked reads it back
     * under the same update_checked key.
     */
    public final void setUpdateChecked(long epochMs) {
        SharedPreferences store = sp;
        if (store != null) {
            store.edit().putLong("update_checked", epochMs).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    /**
     * Declared apart from the other Prefs and assigned in the static block, but it follows the
     * same pattern: loaded by init, exposed through autoUpdate and written by setAutoUpdate.
     */
    private static final Pref<Boolean> autoUpdatePref;

    private static final ValueFlow autoUpdate;

    public final ValueFlow getAutoUpdate() {
        return autoUpdate;
    }

    /**
     * Same order as the other setters: update the flow first, then persist under auto_update.
     */
    public final void setAutoUpdate(boolean enabled) {
        Pref<Boolean> pref = autoUpdatePref;
        ValueFlowImpl state = (ValueFlowImpl) pref.getFlow();
        Boolean value = Boolean.valueOf(enabled);
        state.getClass();
        state.updateState(null, value);
        SharedPreferences store = sp;
        if (store != null) {
            store.edit().putBoolean(pref.getKey(), enabled).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    /**
     * Starts as true from the static block, so migrateRoute does nothing before init; init
     * replaces it with whether route_scope is already stored.
     */
    private static boolean migrated;

    /**
     * Maps a route string onto the scope settings. "direct" stays direct, "rule" becomes global
     * with bypass_cn on, and anything else becomes global. Example: on a store with no
     * route_scope, after init, migrateRoute("rule") writes route_scope=global and bypass_cn=true,
     * and a second call returns at the migrated check.
     */
    public final void migrateRoute(String str) {
        str.getClass();
        if (migrated) {
            return;
        }
        // Set before any write, so every later call returns at the check above, even if a setter
        // throws.
        migrated = true;
        if (str.equals("direct")) {
            setRouteScope("direct");
            return;
        }
        if (str.equals("rule")) {
            setRouteScope("global");
            setBypassCn(true);
            return;
        }
        setRouteScope("global");
    }

    /** Whether the one-time item with this id has already been shown. */
    public final boolean shown(String str) {
        str.getClass();
        SharedPreferences store = sp;
        if (store != null) {
            // Each id has its own key; for example, "intro" is read from shown_intro, and an id
            // that was never marked reads false.
            return store.getBoolean("shown_".concat(str), false);
        }
        Checks.throwUninitialized("sp");
        throw null;
    }

    /**
     * Sets the flag that shown reads; nothing in this class clears it, so an item stays marked for
     * as long as the store keeps the key.
     */
    public final void markShown(String str) {
        str.getClass();
        SharedPreferences store = sp;
        if (store != null) {
            store.edit().putBoolean("shown_".concat(str), true).apply();
        } else {
            Checks.throwUninitialized("sp");
            throw null;
        }
    }

    /**
     * Each key and default below fixes what init falls back to and which key each setter writes.
     * These initializers run before the static block, which reads their flows.
     */
    private static final Pref<String> scope = new Pref<>("route_scope", "global");

    private static final Pref<Boolean> bypass = new Pref<>("bypass_cn", Boolean.FALSE);

    /**
     * The default is EmptySetImpl.INSTANCE, the same object init passes as the getStringSet
     * fallback.
     */
    private static final Pref<Set<String>> apps = new Pref<>("per_app_list", EmptySetImpl.INSTANCE);

    private static final Pref<Boolean> speed = new Pref<>("notify_speed", Boolean.TRUE);

    private static final Pref<Boolean> stats = new Pref<>("notify_stats", Boolean.TRUE);

    private static final Pref<Integer> billing = new Pref<>("billing_day", 1);

    private static final Pref<String> testMode = new Pref<>("test_mode", "url");

    private static final Pref<Boolean> fake = new Pref<>("fake_ip", Boolean.TRUE);

    private static final Pref<Boolean> owner = new Pref<>("show_apps", Boolean.FALSE);

    private static final Pref<Boolean> glassPref = new Pref<>("glass", Boolean.TRUE);

    private static final Pref<String> lang = new Pref<>("language", "auto");

    private static final Pref<Integer> subHours = new Pref<>("sub_auto_hours", 24);

    static {
        // This block must stay below the Pref declarations: static initializers run in text order,
        // so moving it above them would call getFlow on a null Pref and throw.
        ValueFlow routeScopeStateFlow = FlowAdapters.readOnly(scope.getFlow());
        routeScope = routeScopeStateFlow;
        ValueFlow bypassStateFlow = FlowAdapters.readOnly(bypass.getFlow());
        bypassCn = bypassStateFlow;
        ValueFlow perAppListStateFlow = FlowAdapters.readOnly(apps.getFlow());
        perAppList = perAppListStateFlow;
        ValueFlow notifySpeedStateFlow = FlowAdapters.readOnly(speed.getFlow());
        notifySpeed = notifySpeedStateFlow;
        ValueFlow notifyStatsStateFlow = FlowAdapters.readOnly(stats.getFlow());
        notifyStats = notifyStatsStateFlow;
        ValueFlow billingDayStateFlow = FlowAdapters.readOnly(billing.getFlow());
        billingDay = billingDayStateFlow;
        ValueFlow latencyModeStateFlow = FlowAdapters.readOnly(testMode.getFlow());
        latencyMode = latencyModeStateFlow;
        ValueFlow fakeIpStateFlow = FlowAdapters.readOnly(fake.getFlow());
        fakeIp = fakeIpStateFlow;
        ValueFlow showAppsStateFlow = FlowAdapters.readOnly(owner.getFlow());
        showApps = showAppsStateFlow;
        ValueFlow glassStateFlow = FlowAdapters.readOnly(glassPref.getFlow());
        glass = glassStateFlow;
        ValueFlow languageStateFlow = FlowAdapters.readOnly(lang.getFlow());
        language = languageStateFlow;
        ValueFlow subAutoHoursStateFlow = FlowAdapters.readOnly(subHours.getFlow());
        subAutoHours = subAutoHoursStateFlow;
        // This is only the starting value; init overwrites it once the store is open.
        migrated = true;
        // Created after the other views, and its view is built right after it, so autoUpdate
        // always wraps this Pref's flow.
        autoUpdatePref = new Pref<>("auto_update", Boolean.FALSE);
        ValueFlow autoUpdateStateFlow = FlowAdapters.readOnly(autoUpdatePref.getFlow());
        autoUpdate = autoUpdateStateFlow;
    }
}
