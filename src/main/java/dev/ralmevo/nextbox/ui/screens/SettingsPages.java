/*
 * Names each settings page by a fixed lowercase string. Every key must stay distinct, or two pages
 * could not be told apart.
 */
package dev.ralmevo.nextbox.ui.screens;

/**
 * Keys of the settings pages.
 */
public final class SettingsPages {
    public static final int $stable = 0;
    public static final SettingsPages INSTANCE = new SettingsPages();
    public static final String NOTIFY = "notify";
    public static final String BACKUP = "backup";
    public static final String AUTO_SELECT = "autoselect";
    public static final String ADVANCED = "advanced";
    public static final String ABOUT = "about";
    public static final String TEST = "test";

    /**
     * Private, so INSTANCE is the only object.
     */
    private SettingsPages() {
    }
}
