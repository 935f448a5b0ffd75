/*
 * Callback for Nbcore.unlockCheck and Nbtest.unlockCheck that reports a service name and a result
 * string for each id.
 */
package dev.ralmevo.nextbox.nbcore;

public interface UnlockHandler {
   void onResult(long id, String service, String result);

   void onStart(long id);
}
