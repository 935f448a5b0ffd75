/*
 * Stand-in for the proxy engine's command server (a whole engine, not rebuilt here).
 */
package dev.ralmevo.nextbox.libbox;

public class CommandServer {
}
