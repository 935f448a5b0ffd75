/*
 * Provides one shared composable body, keyed -254913738, that draws a single translated label
 * through s23.b, and its getter returns the same a40 on every call.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.a40;
import unnamed.j50;
import unnamed.m83;
import unnamed.s23;
import unnamed.ss0;
import unnamed.wt0;

public final class ComposableSingletons$TargetPickerKt {
   public static final ComposableSingletons$TargetPickerKt INSTANCE = new ComposableSingletons$TargetPickerKt();
   private static ss0 _lambda$_254913738 = new a40(-254913738,
         (ss0) (composer, changed) -> lambda__254913738$lambda$0((j50) composer, (Integer) changed),
         false);

   private static final m83 lambda__254913738$lambda$0(j50 $composer, int $changed) {
      // With mask 3, a changed value of 2 skips drawing and calls V. A value of 3 gives 3, so
      // mustCompose is true and forced is 1.
      boolean mustCompose = ($changed & 3) != 2;
      int forced = $changed & 1;
      wt0 composer = (wt0) $composer;
      // Skips the body when nothing changed since the last composition
      if (composer.S(forced, mustCompose)) {
         s23.b(I18nKt.T("\u641c\u7d22\u5206\u7ec4\u4ee3\u7406"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
      } else {
         composer.V();
      }
      return m83.a;
   }

   public final ss0 getLambda$_254913738$NextBox_NextBox_2_4_4_release() {
      return _lambda$_254913738;
   }
}
