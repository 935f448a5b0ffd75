/*
 * Exposes the native core as static methods bound through the gomobile go.Seq bridge. Loading the
 * class runs Seq.touch and then _init, so the first call to any static method sets up the native
 * side before the call runs. Data crosses the boundary as Strings, longs, ints and booleans, and
 * callbacks cross as Java interfaces. The nested proxy classes stand for objects that live on the
 * native side. Each holds a refnum that Seq tracks, which keeps the native object alive while the
 * Java wrapper is reachable.
 */
package dev.ralmevo.nextbox.nbcore;

import go.Seq;

public abstract class Nbcore {
   static {
      // Seq has to initialize before _init, because _init is native and depends on the bridge that
      // Seq sets up. Reversing the two would call native code before that bridge exists.
      Seq.touch();
      _init();
   }

   /**
    * Together with the abstract modifier, this keeps the class from ever being instantiated; it is
    * used only through static members.
    */
   private Nbcore() {
   }

   /**
    * Has no body; calling it only forces this class's static initializer to run, which Nbtest does
    * before its own _init.
    */
   public static void touch() {
   }

   private static native void _init();

   public static native String adBlockSources();

   public static native long addGroup(String json);

   public static native String addSubscription(String name, String url, String options);

   public static native String addSubscriptionAuto(String name, String url, String options);

   public static native void addTraffic(long profileId, long upload, long download, long proxyUpload, long proxyDownload);

   public static native String addWarp(String name);

   public static native String applyClash(long subscriptionId, String config, String options);

   public static native String buildConfig(String options, String platform);

   public static native String buildTestConfig(String nodes, int port, String options);

   public static native void cancelTest();

   public static native String chainsUsing(String ids);

   public static native String checkExit();

   public static native void checkRuleSetURL(String url, String format, String proxy);

   public static native long chooseMember(long groupId, String strategy, String state);

   public static native long choosePolicyMember(long policyId, long groupId, String strategy, String state);

   public static native String clashPreview(long subscriptionId, boolean full, String options);

   public static native String classify(String text);

   public static native int clearResults(String ids, boolean latency, boolean speed);

   public static native long deleteDuplicates();

   public static native void deleteGroup(long groupId);

   public static native void deletePolicy(long policyId);

   /**
    * Several profiles travel as one ids String, here and in chainsUsing, clearResults,
    * exportLinks, reorderProfiles and speedCandidates. Their encoding is decided on the native
    * side.
    */
   public static native void deleteProfiles(String ids);

   public static native String dnsOverrideHits(String domains);

   public static native void editGroup(long groupId, String name, String url, String options);

   public static native String exportBackup(String path, String password);

   public static native String exportLinks(String ids);

   public static native String fallbackTestURL(String url);

   public static native String findDuplicates();

   public static native void flush();

   public static native String importBackup(String path, String password);

   public static native String importText(String text, long groupId);

   public static native String inspectBackup(String path, String password);

   public static native void migrateRoute(boolean enabled);

   public static native void networkChanged();

   public static native String nodeLookupFailed(String host);

   public static native void open(String dataDir);

   public static native String ownNodeDNS(String json);

   public static native String placeWords();

   public static native String places();

   public static native String policies();

   public static native String policyRuntime();

   public static native boolean policyUsed(long policyId);

   public static native String previewPolicy(String json);

   public static native String profile(long profileId);

   public static native String profiles(long groupId);

   public static native int refreshRuleSets(String tags, String proxy);

   public static native void reorderGroups(String ids);

   public static native void reorderProfiles(long groupId, String ids);

   public static native void resetUsage();

   public static native String saveChain(String json);

   public static native String savePolicy(String json);

   public static native String saveProfile(String json);

   public static native void saveRules(String mode, String rules);

   public static native void saveSettings(String json);

   public static native void selectPolicyNode(long policyId, long profileId);

   public static native String selectedNodeName();

   public static native void setCurrentGroup(long groupId);

   public static native void setGroupDNS(long groupId, String server, String strategy);

   public static native void setLanguage(String language);

   public static native void setLatency(long profileId, int latency, String error);

   public static native void setRouteMode(String mode);

   public static native void setSelected(long profileId);

   public static native void setSelectedPolicy(long policyId);

   /**
    * A Java SocketProtector passed here is wrapped by the bridge for native use. A
    * proxySocketProtector passed here is instead identified by its refnum.
    */
   public static native void setSocketProtector(SocketProtector protector);

   public static native void setTimeZone(String zone, int offsetSeconds);

   public static native void sortAfterTest(long groupId, String mode);

   public static native void sortGroup(long groupId, String field, String order);

   public static native String speedCandidates(String ids, long limit, int count);

   public static native String speedLimits();

   /**
    * Both the TestProxy and the SpeedHandler may be Java implementations or the native wrappers
    * below. The bridge tells the two apart through Seq.Proxy.
    */
   public static native void speedTest(String config, TestProxy proxy, SpeedHandler handler);

   public static native int startAutoTest(GroupTester tester);

   public static native String state();

   public static native void stopAutoTest();

   public static native void tcpPing(String ids, LatencyHandler handler);

   public static native String testRoute(String target, String network, String options);

   public static native String translate(String text);

   public static native void unlockCheck(String config, TestProxy proxy, UnlockHandler handler);

   public static native String unlockServices();

   public static native String updateRuleSets(String tags, String proxy);

   public static native String updateSubscription(long subscriptionId, String options);

   public static native String usage(int days);

   public static native void useSubscriptionDNS(long subscriptionId, boolean enabled);

   /**
    * Wraps a native GroupTester so Java can call it; both methods run natively against the object
    * identified by refnum.
    */
   public static final class proxyGroupTester implements Seq.Proxy, GroupTester {
      public final int refnum;

      /**
       * Registers this wrapper with Seq under refnum, tying the native object's lifetime to the
       * wrapper. Skipping it would let the native reference be dropped or never released.
       */
      public proxyGroupTester(int refnum) {
         this.refnum = refnum;
         Seq.trackGoRef(refnum, this);
      }

      @Override
      public final int incRefnum() {
         Seq.incGoRef(this.refnum, this);
         return this.refnum;
      }

      @Override
      public native void pickBySpeed(long groupId, String groupName, String candidates, long limit, int count, boolean apply);

      @Override
      public native void testGroup(String group);
   }

   /**
    * Same refnum scheme as proxyGroupTester, wrapping a native LatencyHandler whose callbacks are
    * keyed by a long id.
    */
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

   /**
    * Wraps a native SocketProtector; protect forwards the int fd to the native implementation and
    * returns its boolean.
    */
   public static final class proxySocketProtector implements Seq.Proxy, SocketProtector {
      public final int refnum;

      public proxySocketProtector(int refnum) {
         this.refnum = refnum;
         Seq.trackGoRef(refnum, this);
      }

      @Override
      public final int incRefnum() {
         Seq.incGoRef(this.refnum, this);
         return this.refnum;
      }

      @Override
      public native boolean protect(int fd);
   }

   /**
    * Wraps a native SpeedHandler using the same refnum tracking; all three callbacks are keyed by
    * a long id.
    */
   public static final class proxySpeedHandler implements Seq.Proxy, SpeedHandler {
      public final int refnum;

      public proxySpeedHandler(int refnum) {
         this.refnum = refnum;
         Seq.trackGoRef(refnum, this);
      }

      @Override
      public final int incRefnum() {
         Seq.incGoRef(this.refnum, this);
         return this.refnum;
      }

      @Override
      public native void onResult(long id, long bytesPerSecond, String error);

      @Override
      public native void onStart(long id);

      @Override
      public native void onTick(long id, long bytes);
   }

   /**
    * Wraps a native TestProxy; start and stop run natively against the object identified by
    * refnum.
    */
   public static final class proxyTestProxy implements Seq.Proxy, TestProxy {
      public final int refnum;

      public proxyTestProxy(int refnum) {
         this.refnum = refnum;
         Seq.trackGoRef(refnum, this);
      }

      @Override
      public final int incRefnum() {
         Seq.incGoRef(this.refnum, this);
         return this.refnum;
      }

      @Override
      public native void start(String config, int port, String options);

      @Override
      public native void stop();
   }

   /**
    * Wraps a native UnlockHandler; onResult carries a service name and a result string for each
    * id.
    */
   public static final class proxyUnlockHandler implements Seq.Proxy, UnlockHandler {
      public final int refnum;

      public proxyUnlockHandler(int refnum) {
         this.refnum = refnum;
         Seq.trackGoRef(refnum, this);
      }

      @Override
      public final int incRefnum() {
         Seq.incGoRef(this.refnum, this);
         return this.refnum;
      }

      @Override
      public native void onResult(long id, String service, String result);

      @Override
      public native void onStart(long id);
   }
}
