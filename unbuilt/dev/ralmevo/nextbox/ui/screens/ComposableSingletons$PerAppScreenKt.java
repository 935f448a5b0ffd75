/*
 * Holds one reusable composable lambda for the per-app screen, which draws a search label. The
 * static initializer builds it once, getSearchAppContent hands out that stored instance, and
 * renderSearchApp runs its body with a composer and a change mask.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.ContentLambda;
import unnamed.KeyedLambda;
import unnamed.TextViews;
import unnamed.TwoArgFunction;
import unnamed.UiComposer;
import unnamed.UiComposerImpl;
import unnamed.UnitValue;

// Composable lambdas of the per-app screen, created once and reused.
public final class ComposableSingletons$PerAppScreenKt {

  public static final ComposableSingletons$PerAppScreenKt INSTANCE =
      new ComposableSingletons$PerAppScreenKt();

  private static TwoArgFunction searchAppContent;

  static {
    ContentLambda searchAppLambda = new ContentLambda(23);
    // The wrapper is built once at class load, so every call to getSearchAppContent returns the
    // same instance.
    searchAppContent = new KeyedLambda(2128040449, searchAppLambda, false);
  }

  // Entry point invoked by the shared lambda class.
  public static UnitValue renderSearchApp(UiComposer composer, int changed) {
    return searchAppContentBody(composer, changed);
  }

  private static final UnitValue searchAppContentBody(UiComposer composer, int changed) {
    // Only a low bit pair of exactly 2 makes this false. For example, changed 2 gives 2&3=2, so
    // false, while 0 or 3 give true.
    boolean skippable = (changed & 3) != 2;
    int defaultBits = changed & 1;
    UiComposerImpl impl = (UiComposerImpl) composer;
    if (impl.shouldRender(defaultBits, skippable)) {
      TextViews.showText(
          I18nKt.T("搜索应用"),
          null,
          0L,
          0L,
          null,
          null,
          0L,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          impl,
          0,
          0,
          262142);
    } else {
      // When shouldRender returns false, no text is drawn and skipRendering is called instead.
      impl.skipRendering();
    }
    return UnitValue.INSTANCE;
  }

  public final TwoArgFunction getSearchAppContent() {
    return searchAppContent;
  }
}
