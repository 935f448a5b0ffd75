/*
 * Stand-in for the proxy engine's outbound list, named only by CommandClientHandler.writeOutbounds;
 * the stand-in streams no outbound list, so it carries nothing.
 */
package dev.ralmevo.nextbox.libbox;

public interface OutboundGroupItemIterator {
}
