/*
 * Callback for Nbcore.speedTest and Nbtest.speedTest; all three of its methods are keyed by a long
 * id.
 */
package dev.ralmevo.nextbox.nbcore;

public interface SpeedHandler {
   void onResult(long id, long bytesPerSecond, String error);

   void onStart(long id);

   void onTick(long id, long bytes);
}
