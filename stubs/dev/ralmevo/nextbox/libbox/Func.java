/*
 * Stand-in for the proxy engine's plain callback, as ExchangeContext.onCancel takes it.
 */
package dev.ralmevo.nextbox.libbox;

public interface Func {
    void invoke() throws Exception;
}
