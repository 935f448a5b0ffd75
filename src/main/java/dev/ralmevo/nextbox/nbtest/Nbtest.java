/*
 * Binds the native test package, whose static methods run speed, unlock and URL tests that report
 * through callbacks. It also offers cancel, proxy link counters and trackProxy for a
 * CommandServer. Its proxyLatencyHandler uses the same refnum tracking as the wrappers in Nbcore.
 */
package dev.ralmevo.nextbox.nbtest;

import dev.ralmevo.nextbox.libbox.CommandServer;
import dev.ralmevo.nextbox.libbox.Libbox;
import dev.ralmevo.nextbox.nbcore.Nbcore;
import dev.ralmevo.nextbox.nbcore.SpeedHandler;
import dev.ralmevo.nextbox.nbcore.UnlockHandler;

import go.Seq;

public abstract class Nbtest {
   static {
      Seq.touch();
      Nbcore.touch();
      Libbox.touch();
      _init();
   }

   private Nbtest() {
   }

   public static void touch() {
   }

   private static native void _init();

   public static native void cancel();

   public static native long proxyDownlink();

   public static native long proxyUplink();

   public static native void speedTest(String config, SpeedHandler handler);

   public static native void trackProxy(CommandServer server);

   public static native void unlockCheck(String config, UnlockHandler handler);

   /**
    * LatencyHandler here resolves to this package's own interface, so a handler typed for
    * Nbcore.tcpPing does not compile here.
    */
   public static native void urlTest(String config, String url, int timeout, int count, LatencyHandler handler);

   public static final class proxyLatencyHandler implements Seq.Proxy, LatencyHandler {
      public final int refnum;

      public proxyLatencyHandler(int refnum) {
         this.refnum = refnum;
         Seq.trackGoRef(refnum, this);
      }

      @Override
      public final int incRefnum() {
         Seq.incGoRef(this.refnum, this);
         return this.refnum;
      }

      @Override
      public native void onResult(long id, int latency, String error);

      @Override
      public native void onStart(long id);
   }
}
