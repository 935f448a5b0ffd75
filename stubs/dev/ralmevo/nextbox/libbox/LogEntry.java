/*
 * Stand-in for the proxy engine's log line: the text ("INFO[0003] ...") and its level
 * (0 panic, 1 fatal, 2 error, 3 warn, 4 info, 5 debug, 6 trace).
 */
package dev.ralmevo.nextbox.libbox;

public final class LogEntry {
    private final String message;
    private final int level;

    LogEntry(String message, int level) {
        this.message = message;
        this.level = level;
    }

    public String getMessage() { return message; }
    public int getLevel() { return level; }
}
