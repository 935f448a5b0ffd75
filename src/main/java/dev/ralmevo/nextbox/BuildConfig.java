package dev.ralmevo.nextbox;

public final class BuildConfig {
    public static final String APPLICATION_ID = "dev.ralmevo.nextbox";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 20404;
    public static final String VERSION_NAME = "2.4.4";
}
