/*
 * Stand-in for the proxy engine's DNS request context: the transport answers through it (addresses
 * one per line, raw bytes, or an rcode/errno), and registers what to run when the engine cancels.
 */
package dev.ralmevo.nextbox.libbox;

public final class ExchangeContext {
    private Func cancel;
    String addresses;
    byte[] raw;
    int error;
    int errno;

    ExchangeContext() {}

    /** Runs [callback] when the engine gives up on the request. */
    public synchronized void onCancel(Func callback) { cancel = callback; }
    public void rawSuccess(byte[] answer) { raw = answer; }
    public void success(String addresses) { this.addresses = addresses; }
    public void errorCode(int rcode) { error = rcode; }
    public void errnoCode(int errno) { this.errno = errno; }

    /** Cancels the request through the transport's callback, if it registered one. */
    synchronized void cancel() {
        if (cancel == null) return;
        try { cancel.invoke(); } catch (Exception ignored) { }
    }
}
