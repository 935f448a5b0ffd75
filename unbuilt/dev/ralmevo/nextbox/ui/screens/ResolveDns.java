/*
 * Describes the three DNS resolution modes, "smart", "remote" and "direct", with a localized
 * label, a short name, a one-line hint and a longer description. Any string that is neither
 * "remote" nor "direct" is treated as "smart" in every text lookup.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import java.util.List;

import unnamed.ListUtils;

public final class ResolveDns {
    public static final int $stable = 0;
    public static final ResolveDns INSTANCE = new ResolveDns();
    /**
     * Order must match labels(): values.get(i) is described by labels().get(i).
     */
    private static final List<String> values = ListUtils.listOf("smart", "remote", "direct");

    private ResolveDns() {
    }

    /**
     * Long description; "smart" and any unknown value share the default text.
     */
    public final String desc(String str) {
        str.getClass();
        switch (str) {
            case "direct":
                return I18nKt.T("用直连 DNS 解析，能认出国内 CDN 网站；但被封锁的网站可能拿到错误的地址，导致打不开。");
            case "remote":
                return I18nKt.T("用远程 DNS 经代理解析，不会被污染；部分国内 CDN 网站可能被当成境外而走代理。");
            default:
                return I18nKt.T("先用直连 DNS 解析，结果是国内地址就直接用，连到离你最近的节点；不是国内地址（境外网站或被污染的结果）就改用远程 DNS 经代理解析。");
        }
    }

    public final List<String> getValues() {
        return values;
    }

    /**
     * One-line hint; same fallback to the smart text for unknown values.
     */
    public final String hint(String str) {
        str.getClass();
        switch (str) {
            case "direct":
                return I18nKt.T("能认出国内 CDN，被封锁的网站可能解析出错");
            case "remote":
                return I18nKt.T("经代理用远程 DNS 解析，不会被污染");
            default:
                return I18nKt.T("先问直连 DNS，是国内地址就用它，否则改用远程 DNS");
        }
    }

    public final String label(String str) {
        str.getClass();
        List<String> list = labels();
        // An unknown value gives index -1, which is clamped to 0 and so returns the smart label.
        int index = values.indexOf(str);
        return list.get(index < 0 ? 0 : index);
    }

    /**
     * The list is rebuilt and T is run again on every call rather than cached.
     */
    public final List<String> labels() {
        return ListUtils.listOf(I18nKt.T("智能解析"), I18nKt.T("接管 DNS 解析"), I18nKt.T("直连 DNS 解析"));
    }

    /**
     * Short name; unknown values again fall back to the smart text.
     */
    public final String short_(String str) {
        str.getClass();
        switch (str) {
            case "direct":
                return I18nKt.T("直连 DNS");
            case "remote":
                return I18nKt.T("接管 DNS");
            default:
                return I18nKt.T("智能解析");
        }
    }
}
