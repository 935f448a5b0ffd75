/*
 * Stand-in for the proxy engine's connection event: type (2 = closed and removed), the connection's
 * id, the connection itself (null for a traffic-only event) and the traffic since the last event.
 * The stand-in reports only open connections (type 0), in reset batches.
 */
package dev.ralmevo.nextbox.libbox;

public interface ConnectionEvent {
    long getType();
    String getId();
    Connection getConnection();
    long getUplinkDelta();
    long getDownlinkDelta();
}
