/*
 * Callback registered through Nbcore.setSocketProtector; protect takes an int fd and returns a
 * boolean.
 */
package dev.ralmevo.nextbox.nbcore;

public interface SocketProtector {
   boolean protect(int fd);
}
