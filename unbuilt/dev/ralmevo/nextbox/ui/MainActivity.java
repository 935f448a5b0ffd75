/*
 * Sets up edge-to-edge system bar styling on the window before calling super.onCreate, records the
 * launch intent in the pendingIntent holder, then installs Compose content. That content reads
 * Repo state to choose the theme and accent color and renders NextBoxApp with the holder, which
 * onNewIntent later updates. An existing compose view under the content root is reused instead of
 * adding a new one.
 */
package dev.ralmevo.nextbox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import dev.ralmevo.nextbox.data.AppState;
import dev.ralmevo.nextbox.data.Repo;
import dev.ralmevo.nextbox.ui.theme.ThemeKt;

import unnamed.a11;
import unnamed.bq0;
import unnamed.de1;
import unnamed.eg0;
import unnamed.fg0;
import unnamed.gg0;
import unnamed.gl2;
import unnamed.hj1;
import unnamed.ig0;
import unnamed.ij1;
import unnamed.j20;
import unnamed.j80;
import unnamed.jg0;
import unnamed.kd1;
import unnamed.kg0;
import unnamed.l11;
import unnamed.mj;
import unnamed.n30;
import unnamed.o01;
import unnamed.p62;
import unnamed.qg2;
import unnamed.qu2;
import unnamed.t10;
import unnamed.t30;
import unnamed.t80;
import unnamed.tg2;
import unnamed.u01;
import unnamed.u10;

public final class MainActivity extends t10 {
    public static final Companion Companion = new Companion(null);
    public static final String EXTRA_CONNECT = "connect";
    public static final String EXTRA_TAB = "tab";
    public static final int $stable = 8;
    /**
     * Starts as null; written with the launch intent in onCreate and replaced in onNewIntent.
     */
    private final ij1 pendingIntent = o01.e(null);

    /**
     * Public static bridges to the private content lambdas below, each forwarding its arguments
     * unchanged.
     */
    public static qu2 themeContent$lambda$1$lambda$0(MainActivity mainActivity, t30 composer, int changed) {
        return onCreate$lambda$0(mainActivity, composer, changed);
    }

    public static qu2 setContent$lambda$9$lambda$8$lambda$7(MainActivity mainActivity, t30 composer, int changed) {
        return onCreate$lambda$0$1(mainActivity, composer, changed);
    }

    private static final qu2 onCreate$lambda$0(MainActivity mainActivity, t30 composer, int changed) {
        // The body runs only when the O check on these change bits passes; otherwise R is called
        // instead.
        if (((bq0) composer).O(changed & 1, (changed & 3) != 2)) {
            hj1 state = de1.g(Repo.INSTANCE.getState(), (bq0) composer);
            // Theme and accent color both come from the AppState settings held in state;
            // settingsOf only casts its value.
            ThemeKt.NextBoxTheme(settingsOf(state).getSettings().getTheme(), settingsOf(state).getSettings().getAccentColor(),
                    j80.Q(1650357441, new kd1(mainActivity, 1), (bq0) composer), (bq0) composer, 384);
        } else {
            ((bq0) composer).R();
        }
        return qu2.a;
    }

    private static final AppState settingsOf(qg2 state) {
        return (AppState) state.getValue();
    }

    private static final qu2 onCreate$lambda$0$1(MainActivity mainActivity, t30 composer, int changed) {
        if (((bq0) composer).O(changed & 1, (changed & 3) != 2)) {
            // Passes the holder object itself rather than its current intent.
            MainActivityKt.NextBoxApp(mainActivity.pendingIntent, (bq0) composer, 0);
        } else {
            ((bq0) composer).R();
        }
        return qu2.a;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        p62 statusBarDetector = new p62(25);
        gl2 statusBarStyle = new gl2(0, 0, statusBarDetector);
        p62 navigationBarDetector = new p62(25);
        gl2 navigationBarStyle = new gl2(fg0.a, fg0.b, navigationBarDetector);
        View decorView = getWindow().getDecorView();
        // Edge-to-edge implementation for the running API level, created once.
        ig0 impl = fg0.c;
        // Cached in the static fg0.c, so the SDK check runs once per process: API 35 and up, 30 to
        // 34, and older each get their own type.
        if (impl == null) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 35) {
                impl = new kg0();
            } else if (sdk >= 30) {
                impl = new jg0();
            } else {
                impl = new ig0();
            }
            fg0.c = impl;
        }
        gg0 edgeToEdge = impl;
        mj applyStyles = new mj(edgeToEdge, statusBarStyle, navigationBarStyle, this, decorView, 1);
        // Attach a hidden marker view to the decor unless one is already there.
        ViewGroup group = (ViewGroup) decorView;
        // Scans decor children for a view tagged with a gg0; only when none is found is a hidden
        // eg0 added, so repeated setup never stacks a second one.
        int index = 0;
        while (true) {
            if (index >= group.getChildCount()) {
                Context context = group.getContext();
                View marker = new eg0(applyStyles, context);
                marker.setTag(edgeToEdge);
                marker.setVisibility(View.GONE);
                marker.setWillNotDraw(true);
                group.addView(marker);
                break;
            }
            View child = group.getChildAt(index);
            if (child == null) {
                throw new IndexOutOfBoundsException();
            }
            if (child.getTag() instanceof gg0) {
                break;
            }
            index++;
        }
        // Styles are applied immediately, then the window itself, both before super.onCreate runs.
        applyStyles.run();
        Window window = getWindow();
        edgeToEdge.a(window);
        super.onCreate(savedInstanceState);
        ((tg2) this.pendingIntent).i(getIntent());
        // The launch intent has already been stored, so the first composition can read it.
        j20 content = new j20(-919022431, new kd1(this, 0), true);
        ViewGroup.LayoutParams layoutParams = u10.a;
        // If the content root already holds a compose view, its content is replaced and the method
        // returns, skipping the owner tags and setContentView below.
        View existing = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        n30 composeView = existing instanceof n30 ? (n30) existing : null;
        if (composeView != null) {
            composeView.setParentCompositionContext(null);
            composeView.setContent(content);
            return;
        }
        n30 composeView2 = new n30(this);
        composeView2.setParentCompositionContext(null);
        composeView2.setContent(content);
        View rootView = getWindow().getDecorView();
        // View tree owner tags: lifecycle, view model store, saved state registry.
        if (u01.q(rootView) == null) {
            rootView.setTag(2131165403, this);
        }
        if (l11.r(rootView) == null) {
            rootView.setTag(2131165407, this);
        }
        if (a11.q(rootView) == null) {
            rootView.setTag(2131165406, this);
        }
        setContentView(composeView2, u10.a);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Throws NullPointerException on a null intent before anything else runs.
        intent.getClass();
        super.onNewIntent(intent);
        tg2 pendingIntent = (tg2) this.pendingIntent;
        // Replaces the held intent so content built in onCreate can pick up the new one.
        pendingIntent.j(null, intent);
    }

    public static final class Companion {
        public Companion(t80 marker) {
            this();
        }

        private Companion() {
        }
    }
}
