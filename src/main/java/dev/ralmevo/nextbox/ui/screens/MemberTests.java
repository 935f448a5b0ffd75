/*
 * Carries a read-only snapshot of a member's test flags and the two callbacks meant to start them.
 * Every field is set once in the constructor and only read through getters.
 */
package dev.ralmevo.nextbox.ui.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Which tests are running for a member, whether it is idle, and the callbacks that start each test. */
public final class MemberTests {

  private final boolean latency;
  private final boolean speed;
  private final boolean idle;
  private final Function0<Unit> onLatency;
  private final Function0<Unit> onSpeed;

  /**
   * Stores the arguments exactly as passed, so the getters return the same flags and callback
   * objects unchanged.
   */
  public MemberTests(final boolean latency, final boolean speed, final boolean idle,
      final Function0<Unit> onLatency,
      final Function0<Unit> onSpeed) {
    this.latency = latency;
    this.speed = speed;
    this.idle = idle;
    this.onLatency = onLatency;
    this.onSpeed = onSpeed;
  }

  public final boolean getLatency() { return latency; }
  public final boolean getIdle() { return idle; }
  public final boolean getSpeed() { return speed; }
  public final Function0<Unit> getOnLatency() { return onLatency; }
  public final Function0<Unit> getOnSpeed() { return onSpeed; }
}
