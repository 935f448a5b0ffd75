/*
 * Supplies four shared composable bodies for the usage screen. Two take a zc1 scope and emit list
 * items: a section title padded through rr1.R, and an empty-state hint with a translated title and
 * a translated message. The other two take only a composer and draw a single translated text
 * through s23.b. Each body is built once with a fixed key and returned unchanged by its getter.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.ComponentsKt;
import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.a40;
import unnamed.io1;
import unnamed.j50;
import unnamed.m83;
import unnamed.rr1;
import unnamed.s23;
import unnamed.ss0;
import unnamed.ts0;
import unnamed.wt0;
import unnamed.zc1;

public final class ComposableSingletons$UsageScreenKt {
   public static final ComposableSingletons$UsageScreenKt INSTANCE = new ComposableSingletons$UsageScreenKt();
   /**
    * The ts0 variants accept three arguments and cast the first to zc1, so they must be invoked
    * with that scope type. The ss0 variants take only the composer and the changed flags.
    */
   private static ts0 lambda$736934772 = new a40(736934772,
         (ts0) (scope, composer, changed) -> lambda_736934772$lambda$0((zc1) scope, (j50) composer, (Integer) changed),
         false);
   private static ts0 lambda$505825879 = new a40(505825879,
         (ts0) (scope, composer, changed) -> lambda_505825879$lambda$0((zc1) scope, (j50) composer, (Integer) changed),
         false);
   private static ss0 lambda$1888915533 = new a40(1888915533,
         (ss0) (composer, changed) -> lambda_1888915533$lambda$0((j50) composer, (Integer) changed),
         false);
   private static ss0 _lambda$_1711404756 = new a40(-1711404756,
         (ss0) (composer, changed) -> lambda__1711404756$lambda$0((j50) composer, (Integer) changed),
         false);

   private static final m83 lambda_505825879$lambda$0(zc1 $this$item, j50 $composer, int $changed) {
      // Three-argument bodies use mask 0x11 instead of 3. A changed value of 16 gives 16 and
      // skips, while 17 gives 17 and draws.
      boolean mustCompose = ($changed & 0x11) != 16;
      int forced = $changed & 1;
      wt0 composer = (wt0) $composer;
      // Skips the body when nothing changed since the last composition
      if (composer.S(forced, mustCompose)) {
         ComponentsKt.EmptyHint(I18nKt.T("\u8fd8\u6ca1\u6709\u8282\u70b9\u7528\u91cf"), I18nKt.T("\u8fde\u63a5\u540e\uff0c\u8fd9\u91cc\u4f1a\u663e\u793a\u6bcf\u4e2a\u8282\u70b9\u7528\u4e86\u591a\u5c11\u6d41\u91cf"), null, composer, 0, 4);
      } else {
         composer.V();
      }
      return m83.a;
   }

   private static final m83 lambda_736934772$lambda$0(zc1 $this$item, j50 $composer, int $changed) {
      boolean mustCompose = ($changed & 0x11) != 16;
      int forced = $changed & 1;
      wt0 composer = (wt0) $composer;
      if (composer.S(forced, mustCompose)) {
         // The second argument is built by rr1.R from io1.a with the float values 0, 4, 0, 0 and
         // the int 13, and 48 is passed with it in the first trailing int.
         ComponentsKt.SectionTitle(I18nKt.T("\u8282\u70b9\u7528\u91cf"), rr1.R(io1.a, 0.0F, 4.0F, 0.0F, 0.0F, 13), composer, 48, 0);
      } else {
         composer.V();
      }
      return m83.a;
   }

   /**
    * Text-only body with the same mask-3 check as the others, so a changed value of 2 calls V and
    * leaves the text out.
    */
   private static final m83 lambda__1711404756$lambda$0(j50 $composer, int $changed) {
      boolean mustCompose = ($changed & 3) != 2;
      int forced = $changed & 1;
      wt0 composer = (wt0) $composer;
      if (composer.S(forced, mustCompose)) {
         s23.b(I18nKt.T("\u6bcf\u65e5\u7edf\u8ba1\u548c\u6240\u6709\u8282\u70b9\u7684\u6d41\u91cf\u8bb0\u5f55\u90fd\u4f1a\u6e05\u96f6\u3002"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
      } else {
         composer.V();
      }
      return m83.a;
   }

   private static final m83 lambda_1888915533$lambda$0(j50 $composer, int $changed) {
      boolean mustCompose = ($changed & 3) != 2;
      int forced = $changed & 1;
      wt0 composer = (wt0) $composer;
      if (composer.S(forced, mustCompose)) {
         s23.b(I18nKt.T("\u6e05\u7a7a\u7528\u91cf\u7edf\u8ba1"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
      } else {
         composer.V();
      }
      return m83.a;
   }

   /**
    * The ss0 and ts0 return types tell callers how many arguments each shared body expects.
    */
   public final ss0 getLambda$_1711404756$NextBox_NextBox_2_4_4_release() {
      return _lambda$_1711404756;
   }

   public final ss0 getLambda$1888915533$NextBox_NextBox_2_4_4_release() {
      return lambda$1888915533;
   }

   public final ts0 getLambda$505825879$NextBox_NextBox_2_4_4_release() {
      return lambda$505825879;
   }

   public final ts0 getLambda$736934772$NextBox_NextBox_2_4_4_release() {
      return lambda$736934772;
   }
}
