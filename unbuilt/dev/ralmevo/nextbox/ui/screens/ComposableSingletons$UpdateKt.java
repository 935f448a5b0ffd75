/*
 * Holds six shared composable bodies for the update flow: two draw translated text and four draw
 * secondary NbButtons whose clicks call the Updater singleton. Each button body asks the
 * composer's P for a stored callback. Only when that result is i50.a does it build a method
 * reference and store it with k0, so later passes hand the same callback object to NbButton. The
 * click handlers split by action: two call closeFetch, one calls close(true) and one calls
 * cancelDownload. The getters return each a40 field unchanged.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.data.Updater;
import dev.ralmevo.nextbox.ui.BtnKind;
import dev.ralmevo.nextbox.ui.I18nKt;
import dev.ralmevo.nextbox.ui.KitKt;

import unnamed.a40;
import unnamed.cs0;
import unnamed.i50;
import unnamed.j50;
import unnamed.m83;
import unnamed.s23;
import unnamed.ss0;
import unnamed.wt0;

public final class ComposableSingletons$UpdateKt {
   public static final ComposableSingletons$UpdateKt INSTANCE = new ComposableSingletons$UpdateKt();
   /**
    * Each field is built once during static initialization, and the key given to a40 matches the
    * number in the field's name, with a leading underscore standing for a negative key.
    */
   private static ss0 _lambda$_2120376072 = new a40(-2120376072,
         (ss0) (composer, changed) -> lambda__2120376072$lambda$0((j50) composer, (Integer) changed),
         false);
   private static ss0 _lambda$_989589447 = new a40(-989589447,
         (ss0) (composer, changed) -> lambda__989589447$lambda$0((j50) composer, (Integer) changed),
         false);
   private static ss0 _lambda$_1037082129 = new a40(-1037082129,
         (ss0) (composer, changed) -> lambda__1037082129$lambda$0((j50) composer, (Integer) changed),
         false);
   private static ss0 _lambda$_977861392 = new a40(-977861392,
         (ss0) (composer, changed) -> lambda__977861392$lambda$0((j50) composer, (Integer) changed),
         false);
   private static ss0 _lambda$_1082770065 = new a40(-1082770065,
         (ss0) (composer, changed) -> lambda__1082770065$lambda$0((j50) composer, (Integer) changed),
         false);
   private static ss0 _lambda$_1010016527 = new a40(-1010016527,
         (ss0) (composer, changed) -> lambda__1010016527$lambda$0((j50) composer, (Integer) changed),
         false);

   /**
    * Draws a secondary button whose click runs close(true) on the Updater singleton. Apart from
    * that, it handles the composer exactly like the other three button bodies.
    */
   private static final m83 lambda__1010016527$lambda$0(j50 $composer, int $changed) {
      boolean mustCompose = ($changed & 3) != 2;
      int forced = $changed & 1;
      wt0 composer = (wt0) $composer;
      // Skips the body when nothing changed since the last composition
      if (composer.S(forced, mustCompose)) {
         String label = I18nKt.T("\u4ee5\u540e\u518d\u8bf4");
         // The click callback is remembered across recompositions
         Object onClick = composer.P();
         // On the first pass P returns i50.a, so the reference is created and stored. Later passes
         // get that stored object back and skip creating it.
         if (onClick == i50.a) {
            onClick = (cs0) ComposableSingletons$UpdateKt::lambda__1010016527$lambda$0$0$0;
            composer.k0(onClick);
         }
         KitKt.NbButton(label, (cs0) onClick, null, BtnKind.Secondary, false, null, composer, 3120, 52);
      } else {
         composer.V();
      }
      return m83.a;
   }

   /**
    * Returns m83.a after the call so the method fits the cs0 callback type that NbButton receives.
    */
   private static final m83 lambda__1010016527$lambda$0$0$0() {
      Updater.INSTANCE.close(true);
      return m83.a;
   }

   /**
    * Same button shape as above, but its click calls closeFetch, the same action as the button
    * keyed -2120376072, under a different translated label.
    */
   private static final m83 lambda__1037082129$lambda$0(j50 $composer, int $changed) {
      boolean mustCompose = ($changed & 3) != 2;
      int forced = $changed & 1;
      wt0 composer = (wt0) $composer;
      if (composer.S(forced, mustCompose)) {
         String label = I18nKt.T("\u5173\u95ed");
         Object onClick = composer.P();
         if (onClick == i50.a) {
            onClick = (cs0) ComposableSingletons$UpdateKt::lambda__1037082129$lambda$0$0$0;
            composer.k0(onClick);
         }
         KitKt.NbButton(label, (cs0) onClick, null, BtnKind.Secondary, false, null, composer, 3120, 52);
      } else {
         composer.V();
      }
      return m83.a;
   }

   private static final m83 lambda__1037082129$lambda$0$0$0() {
      Updater.INSTANCE.closeFetch();
      return m83.a;
   }

   /**
    * Button body whose click calls cancelDownload on the Updater singleton. The label, kind and
    * trailing ints match the other buttons.
    */
   private static final m83 lambda__1082770065$lambda$0(j50 $composer, int $changed) {
      boolean mustCompose = ($changed & 3) != 2;
      int forced = $changed & 1;
      wt0 composer = (wt0) $composer;
      if (composer.S(forced, mustCompose)) {
         String label = I18nKt.T("\u53d6\u6d88\u4e0b\u8f7d");
         Object onClick = composer.P();
         if (onClick == i50.a) {
            onClick = (cs0) ComposableSingletons$UpdateKt::lambda__1082770065$lambda$0$0$0;
            composer.k0(onClick);
         }
         KitKt.NbButton(label, (cs0) onClick, null, BtnKind.Secondary, false, null, composer, 3120, 52);
      } else {
         composer.V();
      }
      return m83.a;
   }

   private static final m83 lambda__1082770065$lambda$0$0$0() {
      Updater.INSTANCE.cancelDownload();
      return m83.a;
   }

   /**
    * Another closeFetch button. Because two bodies share this action, any change to closeFetch
    * affects both labels.
    */
   private static final m83 lambda__2120376072$lambda$0(j50 $composer, int $changed) {
      boolean mustCompose = ($changed & 3) != 2;
      int forced = $changed & 1;
      wt0 composer = (wt0) $composer;
      if (composer.S(forced, mustCompose)) {
         String label = I18nKt.T("\u7a0d\u540e");
         Object onClick = composer.P();
         if (onClick == i50.a) {
            onClick = (cs0) ComposableSingletons$UpdateKt::lambda__2120376072$lambda$0$0$0;
            composer.k0(onClick);
         }
         KitKt.NbButton(label, (cs0) onClick, null, BtnKind.Secondary, false, null, composer, 3120, 52);
      } else {
         composer.V();
      }
      return m83.a;
   }

   private static final m83 lambda__2120376072$lambda$0$0$0() {
      Updater.INSTANCE.closeFetch();
      return m83.a;
   }

   /**
    * Text-only body using the mask-3 check. A changed value of 2 skips it, and any other low-bit
    * pattern draws the translated label.
    */
   private static final m83 lambda__977861392$lambda$0(j50 $composer, int $changed) {
      boolean mustCompose = ($changed & 3) != 2;
      int forced = $changed & 1;
      wt0 composer = (wt0) $composer;
      if (composer.S(forced, mustCompose)) {
         s23.b(I18nKt.T("\u4e0b\u8f7d\u5931\u8d25"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
      } else {
         composer.V();
      }
      return m83.a;
   }

   /**
    * Text-only body built the same way as the one above, differing only in its translated label
    * and its key.
    */
   private static final m83 lambda__989589447$lambda$0(j50 $composer, int $changed) {
      boolean mustCompose = ($changed & 3) != 2;
      int forced = $changed & 1;
      wt0 composer = (wt0) $composer;
      if (composer.S(forced, mustCompose)) {
         s23.b(I18nKt.T("\u4e0b\u8f7d\u5b8c\u6210"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
      } else {
         composer.V();
      }
      return m83.a;
   }

   /**
    * Each getter returns the one static instance on every call, so callers never build a new a40.
    */
   public final ss0 getLambda$_1010016527$NextBox_NextBox_2_4_4_release() {
      return _lambda$_1010016527;
   }

   public final ss0 getLambda$_1037082129$NextBox_NextBox_2_4_4_release() {
      return _lambda$_1037082129;
   }

   public final ss0 getLambda$_1082770065$NextBox_NextBox_2_4_4_release() {
      return _lambda$_1082770065;
   }

   public final ss0 getLambda$_2120376072$NextBox_NextBox_2_4_4_release() {
      return _lambda$_2120376072;
   }

   public final ss0 getLambda$_977861392$NextBox_NextBox_2_4_4_release() {
      return _lambda$_977861392;
   }

   public final ss0 getLambda$_989589447$NextBox_NextBox_2_4_4_release() {
      return _lambda$_989589447;
   }
}
