/*
 * Holds two shared composable bodies for the settings screen, each wrapped once in an a40 with a
 * fixed integer key and handed out through a getter, so callers reuse the same instance. The first
 * takes a scope argument and draws a TopBar with a translated title. The second draws a single
 * translated text through s23.b.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.ComponentsKt;
import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.a40;
import unnamed.j50;
import unnamed.m83;
import unnamed.r10;
import unnamed.s23;
import unnamed.ss0;
import unnamed.ts0;
import unnamed.wt0;

public final class ComposableSingletons$SettingsScreenKt {
   public static final ComposableSingletons$SettingsScreenKt INSTANCE = new ComposableSingletons$SettingsScreenKt();
   /**
    * Keyed with -273234862, the lambda casts its three untyped arguments before calling the body
    * below, so callers must pass an r10 scope, a j50 composer and an Integer.
    */
   private static ts0 _lambda$_273234862 = new a40(-273234862,
         (ts0) (scope, composer, changed) -> lambda__273234862$lambda$0((r10) scope, (j50) composer, (Integer) changed),
         false);
   private static ss0 lambda$929110385 = new a40(929110385,
         (ss0) (composer, changed) -> lambda_929110385$lambda$0((j50) composer, (Integer) changed),
         false);

   private static final m83 lambda__273234862$lambda$0(r10 $this$TopAppBar, j50 $composer, int $changed) {
      // The 0x11 mask reads bits 0 and 4. A changed value of 16 gives 16 and skips the body, while
      // 17 or 0 makes mustCompose true.
      boolean mustCompose = ($changed & 0x11) != 16;
      int forced = $changed & 1;
      wt0 composer = (wt0) $composer;
      // Skips the body when nothing changed since the last composition
      if (composer.S(forced, mustCompose)) {
         ComponentsKt.TopBar(I18nKt.T("\u8bbe\u7f6e"), null, null, null, null, null, composer, 0, 62);
      } else {
         composer.V();
      }
      return m83.a;
   }

   private static final m83 lambda_929110385$lambda$0(j50 $composer, int $changed) {
      // Mask 3 checks the two lowest bits. A changed value of 2 yields 2 and skips the text, while
      // 0, 1 or 3 all draw it.
      boolean mustCompose = ($changed & 3) != 2;
      int forced = $changed & 1;
      wt0 composer = (wt0) $composer;
      if (composer.S(forced, mustCompose)) {
         s23.b(I18nKt.T("\u5bc6\u7801"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
      } else {
         composer.V();
      }
      return m83.a;
   }

   public final ts0 getLambda$_273234862$NextBox_NextBox_2_4_4_release() {
      return _lambda$_273234862;
   }

   public final ss0 getLambda$929110385$NextBox_NextBox_2_4_4_release() {
      return lambda$929110385;
   }
}
