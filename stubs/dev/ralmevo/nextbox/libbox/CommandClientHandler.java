/*
 * Stand-in for the proxy engine's client callbacks, the version BoxRunner's handlers and
 * ActivityCommandHandler implement. CommandClient calls them on its own thread: connected first,
 * then per command status (1), logs (0: clearLogs, then the kept lines, then new ones), groups (2)
 * and connection events (4); disconnected when the server goes away.
 */
package dev.ralmevo.nextbox.libbox;

public interface CommandClientHandler {
    void clearLogs();
    void connected();
    void disconnected(String message);
    void writeGroups(OutboundGroupIterator groups);
    void initializeClashMode(StringIterator modeList, String currentMode);
    void updateClashMode(String newMode);
    void writeConnectionEvents(ConnectionEvents events);
    void writeOutbounds(OutboundGroupItemIterator outbounds);
    void writeLogs(LogIterator logs);
    void writeStatus(StatusMessage message);
    void setDefaultLogLevel(int level);
}
