/*
 * Provides one shared composable body that draws the fixed, untranslated text "HEX" through s23.b,
 * exposed through a single getter that always returns the same a40.
 */
package dev.ralmevo.nextbox.ui.screens;

import unnamed.a40;
import unnamed.j50;
import unnamed.m83;
import unnamed.s23;
import unnamed.ss0;
import unnamed.wt0;

public final class ComposableSingletons$ThemeSheetKt {
   public static final ComposableSingletons$ThemeSheetKt INSTANCE = new ComposableSingletons$ThemeSheetKt();
   private static ss0 _lambda$_881702486 = new a40(-881702486,
         (ss0) (composer, changed) -> lambda__881702486$lambda$0((j50) composer, (Integer) changed),
         false);

   private static final m83 lambda__881702486$lambda$0(j50 $composer, int $changed) {
      boolean mustCompose = ($changed & 3) != 2;
      int forced = $changed & 1;
      wt0 composer = (wt0) $composer;
      // Skips the body when nothing changed since the last composition
      if (composer.S(forced, mustCompose)) {
         // Unlike the translated labels in the other bodies, the literal goes straight to s23.b,
         // with 6 instead of 0 in the first trailing int.
         s23.b("HEX", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
      } else {
         composer.V();
      }
      return m83.a;
   }

   public final ss0 getLambda$_881702486$NextBox_NextBox_2_4_4_release() {
      return _lambda$_881702486;
   }
}
