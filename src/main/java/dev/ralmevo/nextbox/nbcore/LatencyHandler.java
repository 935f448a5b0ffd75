package dev.ralmevo.nextbox.nbcore;

/** Колбэк результатов измерения задержки. */
public interface LatencyHandler {
    /**
     * Passed to Nbcore.tcpPing. Nbcore.proxyLatencyHandler implements it for handlers that live on
     * the Go side.
     */
    void onStart(long profileId);
    void onResult(long profileId, int ms, String error);
}
