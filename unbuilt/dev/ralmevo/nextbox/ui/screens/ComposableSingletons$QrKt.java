/*
 * Holds three reusable composable lambdas for the QR screens, each drawing one text label: camera
 * permission, copy link and close. The static initializer builds each wrapper once and stores it
 * in a static field, which its getter returns unchanged. Each public render method forwards a
 * button content scope, a composer and a change mask to a private body. That body either draws its
 * label or tells the composer to skip.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.ButtonContentScope;
import unnamed.KeyedLambda;
import unnamed.ScopedContentLambda;
import unnamed.TextViews;
import unnamed.ThreeArgFunction;
import unnamed.UiComposer;
import unnamed.UiComposerImpl;
import unnamed.UnitValue;

// Composable lambdas of the QR screens, created once and reused.
public final class ComposableSingletons$QrKt {

  public static final ComposableSingletons$QrKt INSTANCE = new ComposableSingletons$QrKt();

  private static ThreeArgFunction cameraPermissionContent;

  private static ThreeArgFunction copyLinkButtonContent;

  private static ThreeArgFunction closeButtonContent;

  static {
    // All three wrappers are created once here at class load, each with its own int for
    // ScopedContentLambda and for KeyedLambda, so repeated getter calls return the same objects.
    ScopedContentLambda cameraPermissionLambda = new ScopedContentLambda(13);
    cameraPermissionContent = new KeyedLambda(334064991, cameraPermissionLambda, false);
    ScopedContentLambda copyLinkButtonLambda = new ScopedContentLambda(14);
    copyLinkButtonContent = new KeyedLambda(632315719, copyLinkButtonLambda, false);
    ScopedContentLambda closeButtonLambda = new ScopedContentLambda(15);
    closeButtonContent = new KeyedLambda(691536456, closeButtonLambda, false);
  }

  // Entry points invoked by the shared lambda class.
  public static UnitValue renderCopyLinkButton(
      ButtonContentScope scope, UiComposer composer, int changed) {
    return copyLinkButtonContentBody(scope, composer, changed);
  }

  public static UnitValue renderCameraPermission(
      ButtonContentScope scope, UiComposer composer, int changed) {
    return cameraPermissionContentBody(scope, composer, changed);
  }

  public static UnitValue renderCloseButton(
      ButtonContentScope scope, UiComposer composer, int changed) {
    return closeButtonContentBody(scope, composer, changed);
  }

  private static final UnitValue cameraPermissionContentBody(
      ButtonContentScope scope, UiComposer composer, int changed) {
    // Calling getClass on the scope throws NullPointerException when it is null, so a missing
    // scope fails here before any drawing.
    scope.getClass();
    // Bits 0 and 4 are tested together, and only the pattern 16 makes this false. For example,
    // changed 16 gives false, while 0, 1 or 17 give true.
    boolean skippable = (changed & 17) != 16;
    int defaultBits = changed & 1;
    // The cast throws ClassCastException if the composer is any other UiComposer implementation.
    UiComposerImpl impl = (UiComposerImpl) composer;
    if (impl.shouldRender(defaultBits, skippable)) {
      TextViews.showText(
          I18nKt.T("允许使用相机"),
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
      // When shouldRender returns false, nothing is drawn and skipRendering is called instead.
      impl.skipRendering();
    }
    return UnitValue.INSTANCE;
  }

  private static final UnitValue copyLinkButtonContentBody(
      ButtonContentScope scope, UiComposer composer, int changed) {
    scope.getClass();
    // This uses the same bit 0 and bit 4 test as the camera body, so the three bodies react to a
    // given mask in the same way.
    boolean skippable = (changed & 17) != 16;
    int defaultBits = changed & 1;
    UiComposerImpl impl = (UiComposerImpl) composer;
    if (impl.shouldRender(defaultBits, skippable)) {
      TextViews.showText(
          I18nKt.T("复制链接"),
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
      impl.skipRendering();
    }
    return UnitValue.INSTANCE;
  }

  private static final UnitValue closeButtonContentBody(
      ButtonContentScope scope, UiComposer composer, int changed) {
    scope.getClass();
    boolean skippable = (changed & 17) != 16;
    int defaultBits = changed & 1;
    UiComposerImpl impl = (UiComposerImpl) composer;
    if (impl.shouldRender(defaultBits, skippable)) {
      // The label goes through I18nKt.T before it is shown, as in the other two bodies; only the
      // string differs among the three.
      TextViews.showText(
          I18nKt.T("关闭"),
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
      impl.skipRendering();
    }
    return UnitValue.INSTANCE;
  }

  public final ThreeArgFunction getCameraPermissionContent() {
    return cameraPermissionContent;
  }

  public final ThreeArgFunction getCopyLinkButtonContent() {
    return copyLinkButtonContent;
  }

  public final ThreeArgFunction getCloseButtonContent() {
    return closeButtonContent;
  }
}
