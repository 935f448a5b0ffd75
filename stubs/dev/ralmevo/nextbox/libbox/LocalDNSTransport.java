/*
 * Stand-in for the proxy engine's DNS transport hook, implemented by bg.LocalResolver: raw
 * exchanges wire-format messages, lookup resolves a name; both answer through the ExchangeContext.
 */
package dev.ralmevo.nextbox.libbox;

public interface LocalDNSTransport {
    boolean raw();
    void exchange(ExchangeContext ctx, byte[] message) throws Exception;
    void lookup(ExchangeContext ctx, String network, String domain) throws Exception;
}
