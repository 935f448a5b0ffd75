/*
 * Callback pair keyed by profile id: one call at start, one with the result.
 */
package dev.ralmevo.nextbox.nbtest;

public interface LatencyHandler {
    void onStart(long profileId);
    void onResult(long profileId, int ms, String err);
}
