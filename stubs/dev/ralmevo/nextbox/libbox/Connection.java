/*
 * Stand-in for the proxy engine's connection as a ConnectionEvent carries it: id, network,
 * destination, the rule and outbound it took, its chain, traffic, times and owning process.
 * CommandServer.addConnection opens one.
 */
package dev.ralmevo.nextbox.libbox;

public interface Connection {
    String getId();
    String getNetwork();
    String displayDestination();
    String getRule();
    String getOutbound();
    StringIterator chain();
    long getUplink();
    long getDownlink();
    long getCreatedAt();
    long getClosedAt();
    ProcessInfo getProcessInfo();
}
