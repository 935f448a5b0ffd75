/*
 * Holds ten argument-free lambdas for the main screen, each an a40 built in the static initializer
 * and handed out by a getter. Nine of them draw one line of text through s23.b after passing it to
 * I18nKt.T. Their prompts cover importing a share link, having no nodes, an earlier abnormal exit,
 * reporting errors, showing speed in the notification bar and naming a subscription. One draws a
 * KitKt.NbButton with a remembered callback. clearNoNode gives a composer-free path to
 * Box.INSTANCE.clearNoNode.
 */
package dev.ralmevo.nextbox.ui;

import dev.ralmevo.nextbox.bg.Box;

import unnamed.CallbackLambda;
import unnamed.KitLambda;
import unnamed.a40;
import unnamed.cs0;
import unnamed.i50;
import unnamed.j50;
import unnamed.m83;
import unnamed.s23;
import unnamed.ss0;
import unnamed.wt0;

/** Holder for memoized composable lambdas. */
public final class ComposableSingletons$MainActivityKt {
    public static final ComposableSingletons$MainActivityKt INSTANCE = new ComposableSingletons$MainActivityKt();

    /**
     * These fields stay unset until the static initializer below runs; each getter returns its
     * field unchanged.
     */
    private static ss0 lambda$349072099;

    private static ss0 _lambda$_348649253;

    private static ss0 _lambda$_350483619;

    private static ss0 _lambda$_428473890;

    private static ss0 lambda$1718092575;

    private static ss0 lambda$1815019904;

    private static ss0 lambda$1063470751;

    private static ss0 lambda$1198706900;

    private static ss0 lambda$2124919552;

    private static ss0 lambda$379565503;

    /** Static entry points used by the generated lambda classes. */
    public static m83 invokeLambda$2124919552(j50 composer, int changed) {
        return lambda_2124919552$lambda$0(composer, changed);
    }

    public static m83 invokeLambda$1718092575(j50 composer, int changed) {
        return lambda_1718092575$lambda$0(composer, changed);
    }

    public static m83 invokeLambda$379565503(j50 composer, int changed) {
        return lambda_379565503$lambda$0(composer, changed);
    }

    public static m83 invokeLambda$1063470751(j50 composer, int changed) {
        return lambda_1063470751$lambda$0(composer, changed);
    }

    public static m83 invokeLambda$349072099(j50 composer, int changed) {
        return lambda_349072099$lambda$0(composer, changed);
    }

    public static m83 invokeLambda$_350483619(j50 composer, int changed) {
        return lambda__350483619$lambda$0(composer, changed);
    }

    /**
     * Unlike the other entry points this one takes no composer and skips the S check, going
     * straight to Box.INSTANCE.clearNoNode and returning m83.a.
     */
    public static m83 clearNoNode() {
        return lambda__348649253$lambda$0$0$0();
    }

    public static m83 invokeLambda$1815019904(j50 composer, int changed) {
        return lambda_1815019904$lambda$0(composer, changed);
    }

    public static m83 invokeLambda$1198706900(j50 composer, int changed) {
        return lambda_1198706900$lambda$0(composer, changed);
    }

    public static m83 invokeLambda$_428473890(j50 composer, int changed) {
        return lambda__428473890$lambda$0(composer, changed);
    }

    public static m83 invokeLambda$_348649253(j50 composer, int changed) {
        return lambda__348649253$lambda$0(composer, changed);
    }

    private static final m83 lambda_349072099$lambda$0(j50 $composer, int $changed) {
        // Every body in this holder starts like this: S gets bit 0 of changed and whether changed
        // & 3 differs from 2, so changed 2 passes false and 3 passes true. If S returns false the
        // body calls only V and draws nothing in that pass.
        if (!((wt0) $composer).S($changed & 1, ($changed & 3) != 2)) {
            ((wt0) $composer).V();
        } else {
            // Only the text string and the composer change between the text lambdas. Every other
            // s23.b argument, including the trailing 0, 0, 262142, is the same in each, so a
            // styling change has to be made in all nine.
            s23.b(I18nKt.T("导入分享链接"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (wt0) $composer, 0, 0, 262142);
        }
        return m83.a;
    }

    private static final m83 lambda__348649253$lambda$0$0$0() {
        // This is the only call into Box in this holder; it runs whenever clearNoNode is invoked,
        // with no composition involved.
        Box.INSTANCE.clearNoNode();
        return m83.a;
    }

    private static final m83 lambda__348649253$lambda$0(j50 $composer, int $changed) {
        if (!((wt0) $composer).S($changed & 1, ($changed & 3) != 2)) {
            ((wt0) $composer).V();
        } else {
            wt0 composer = (wt0) $composer;
            // The label goes through I18nKt.T before the callback lookup, so it is computed on
            // every pass that is not skipped.
            String text = I18nKt.T("知道了");
            // Remembered click callback, created once per composition slot.
            Object onClick = composer.P();
            // A new CallbackLambda(17) is built and stored with k0 only when P returns the i50.a
            // sentinel; any other result from P is reused as the callback.
            if (onClick == i50.a) {
                onClick = new CallbackLambda(17);
                composer.k0(onClick);
            }
            // The cast to cs0 relies on this slot only ever receiving a CallbackLambda here; the
            // values 48 and 60 are passed through as given.
            KitKt.NbButton(text, (cs0) onClick, null, null, false, null, composer, 48, 60);
        }
        return m83.a;
    }

    private static final m83 lambda__350483619$lambda$0(j50 $composer, int $changed) {
        if (!((wt0) $composer).S($changed & 1, ($changed & 3) != 2)) {
            ((wt0) $composer).V();
        } else {
            // Text shown when there are no usable nodes.
            s23.b(I18nKt.T("没有可用的节点"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (wt0) $composer, 0, 0, 262142);
        }
        return m83.a;
    }

    private static final m83 lambda__428473890$lambda$0(j50 $composer, int $changed) {
        if (!((wt0) $composer).S($changed & 1, ($changed & 3) != 2)) {
            ((wt0) $composer).V();
        } else {
            // Text telling the user the app exited abnormally last time.
            s23.b(I18nKt.T("NextBox 上次异常退出了"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (wt0) $composer, 0, 0, 262142);
        }
        return m83.a;
    }

    private static final m83 lambda_1718092575$lambda$0(j50 $composer, int $changed) {
        if (!((wt0) $composer).S($changed & 1, ($changed & 3) != 2)) {
            ((wt0) $composer).V();
        } else {
            // Follow-up text suggesting that the error details be copied and reported through
            // GitHub Issues.
            s23.b(I18nKt.T("可以复制错误信息，反馈到 GitHub Issues，帮助我们修复。"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (wt0) $composer, 0, 0, 262142);
        }
        return m83.a;
    }

    private static final m83 lambda_1815019904$lambda$0(j50 $composer, int $changed) {
        if (!((wt0) $composer).S($changed & 1, ($changed & 3) != 2)) {
            ((wt0) $composer).V();
        } else {
            // Label about viewing network speed in the notification bar.
            s23.b(I18nKt.T("在通知栏查看网速"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (wt0) $composer, 0, 0, 262142);
        }
        return m83.a;
    }

    private static final m83 lambda_1063470751$lambda$0(j50 $composer, int $changed) {
        if (!((wt0) $composer).S($changed & 1, ($changed & 3) != 2)) {
            ((wt0) $composer).V();
        } else {
            // The longest text here. It explains that once notifications are allowed, the
            // notification shows live speed and daily and monthly traffic while connected, with
            // actions to disconnect or switch nodes.
            s23.b(I18nKt.T("允许 NextBox 发送通知后，连接时通知栏会常驻显示实时网速和今日、本月的流量，还可以在通知里直接断开或切换节点。"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (wt0) $composer, 0, 0, 262142);
        }
        return m83.a;
    }

    private static final m83 lambda_1198706900$lambda$0(j50 $composer, int $changed) {
        if (!((wt0) $composer).S($changed & 1, ($changed & 3) != 2)) {
            ((wt0) $composer).V();
        } else {
            // Prompt asking the user to name this subscription.
            s23.b(I18nKt.T("给这个订阅起个名字"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (wt0) $composer, 0, 0, 262142);
        }
        return m83.a;
    }

    private static final m83 lambda_2124919552$lambda$0(j50 $composer, int $changed) {
        if (!((wt0) $composer).S($changed & 1, ($changed & 3) != 2)) {
            ((wt0) $composer).V();
        } else {
            // Draws the subscription-name label; the 379565503 body below renders the same string,
            // so a wording change belongs in both.
            s23.b(I18nKt.T("订阅名称"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (wt0) $composer, 0, 0, 262142);
        }
        return m83.a;
    }

    private static final m83 lambda_379565503$lambda$0(j50 $composer, int $changed) {
        if (!((wt0) $composer).S($changed & 1, ($changed & 3) != 2)) {
            ((wt0) $composer).V();
        } else {
            s23.b(I18nKt.T("订阅名称"), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (wt0) $composer, 0, 0, 262142);
        }
        return m83.a;
    }

    public final ss0 getLambda$_348649253$NextBox_NextBox_2_4_4_release() {
        return _lambda$_348649253;
    }

    public final ss0 getLambda$_350483619$NextBox_NextBox_2_4_4_release() {
        return _lambda$_350483619;
    }

    public final ss0 getLambda$_428473890$NextBox_NextBox_2_4_4_release() {
        return _lambda$_428473890;
    }

    public final ss0 getLambda$1063470751$NextBox_NextBox_2_4_4_release() {
        return lambda$1063470751;
    }

    public final ss0 getLambda$1198706900$NextBox_NextBox_2_4_4_release() {
        return lambda$1198706900;
    }

    public final ss0 getLambda$1718092575$NextBox_NextBox_2_4_4_release() {
        return lambda$1718092575;
    }

    public final ss0 getLambda$1815019904$NextBox_NextBox_2_4_4_release() {
        return lambda$1815019904;
    }

    public final ss0 getLambda$2124919552$NextBox_NextBox_2_4_4_release() {
        return lambda$2124919552;
    }

    public final ss0 getLambda$349072099$NextBox_NextBox_2_4_4_release() {
        return lambda$349072099;
    }

    public final ss0 getLambda$379565503$NextBox_NextBox_2_4_4_release() {
        return lambda$379565503;
    }

    static {
        // Keys repeat each field's number with its sign. KitLambda indexes run 8 through 16 in
        // field order, while lambda$379565503, assigned last, uses 7.
        lambda$349072099 = new a40(349072099, new KitLambda(8), false);
        _lambda$_348649253 = new a40(-348649253, new KitLambda(9), false);
        _lambda$_350483619 = new a40(-350483619, new KitLambda(10), false);
        _lambda$_428473890 = new a40(-428473890, new KitLambda(11), false);
        lambda$1718092575 = new a40(1718092575, new KitLambda(12), false);
        lambda$1815019904 = new a40(1815019904, new KitLambda(13), false);
        lambda$1063470751 = new a40(1063470751, new KitLambda(14), false);
        lambda$1198706900 = new a40(1198706900, new KitLambda(15), false);
        lambda$2124919552 = new a40(2124919552, new KitLambda(16), false);
        lambda$379565503 = new a40(379565503, new KitLambda(7), false);
    }
}
