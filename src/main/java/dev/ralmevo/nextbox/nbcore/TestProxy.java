/*
 * Passed to Nbcore.speedTest and Nbcore.unlockCheck. start takes a config, a port and options,
 * while stop takes nothing.
 */
package dev.ralmevo.nextbox.nbcore;

public interface TestProxy {
   void start(String config, int port, String options);

   void stop();
}
