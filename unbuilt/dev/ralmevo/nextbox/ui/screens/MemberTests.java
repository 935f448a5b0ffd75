/*
 * Carries a read-only snapshot of a member's test flags and the two callbacks meant to start them.
 * Every field is set once in the constructor and only read through getters.
 */
package dev.ralmevo.nextbox.ui.screens;

import unnamed.cs0;

/** Which tests are running for a member, whether it is idle, and the callbacks that start each test. */
public final class MemberTests {

  private final boolean latency;
  private final boolean speed;
  private final boolean idle;
  private final cs0 onLatency;
  private final cs0 onSpeed;

  /**
   * Stores the arguments exactly as passed, so the getters return the same flags and callback
   * objects unchanged.
   */
  public MemberTests(final boolean latency, final boolean speed, final boolean idle,
      final cs0 onLatency,
      final cs0 onSpeed) {
    this.latency = latency;
    this.speed = speed;
    this.idle = idle;
    this.onLatency = onLatency;
    this.onSpeed = onSpeed;
  }

  public final boolean getLatency() { return latency; }
  public final boolean getIdle() { return idle; }
  public final boolean getSpeed() { return speed; }
  public final cs0 getOnLatency() { return onLatency; }
  public final cs0 getOnSpeed() { return onSpeed; }
}
