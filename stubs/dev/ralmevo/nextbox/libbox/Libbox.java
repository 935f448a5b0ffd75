/*
 * Stand-in for the proxy engine's entry points (a whole engine, not rebuilt here). setup keeps the
 * options App hands over, newCommandServer makes the server that loads and holds the config, and
 * newCommandClient makes a client that talks to the server started last (the app runs one).
 */
package dev.ralmevo.nextbox.libbox;

import java.util.Iterator;
import java.util.List;

public final class Libbox {
    private Libbox() {}

    /** Options from the last setup; null before App sets the engine up. */
    static volatile SetupOptions options;
    /** Locale from setLocale; the stand-in writes its log lines in one language only. */
    static volatile String locale = "";
    /** The server started last and not closed since; clients talk to it. */
    static volatile CommandServer current;

    /** Loads nothing: there is no native engine behind this stand-in. */
    public static void touch() {}

    /** Keeps the app's paths and log settings; logMaxLines bounds the lines a server keeps. */
    public static void setup(SetupOptions options) throws Exception {
        Libbox.options = options;
    }

    /** Keeps the locale the app asks for. */
    public static void setLocale(String locale) {
        Libbox.locale = locale;
    }

    /** The engine's version as the settings screen shows it. */
    public static String version() {
        return "stand-in";
    }

    /** A server that reports to [handler] and opens the TUN through [platform] (null: no TUN). */
    public static CommandServer newCommandServer(CommandServerHandler handler, PlatformInterface platform) throws Exception {
        return new CommandServer(handler, platform);
    }

    /** A client that streams the commands in [options] to [handler] once connected. */
    public static CommandClient newCommandClient(CommandClientHandler handler, CommandClientOptions options) {
        return new CommandClient(handler, options);
    }

    /** A fresh StringIterator over [list], as the engine hands lists to the app. */
    static StringIterator strings(List<String> list) {
        Iterator<String> it = list.iterator();
        return new StringIterator() {
            @Override public boolean hasNext() { return it.hasNext(); }
            @Override public String next() { return it.next(); }
        };
    }
}
