/*
 * Exposes LocalToast, created once in the static initializer from a cc2 factory, through
 * getLocalToast; createDefaultToastHost returns a new tn2 on each call.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.cc2;
import unnamed.jo0;
import unnamed.qf0;
import unnamed.qu2;
import unnamed.tn2;
import unnamed.xy1;

public final class ToastKt {
    private static final xy1 LocalToast;

    static {
        cc2 factory = new cc2(10);
        LocalToast = new qf0(factory, 1);
    }

    private static final jo0 LocalToast$lambda$0() {
        return new tn2(4);
    }

    // Without a provided handler, messages are dropped.
    private static final qu2 LocalToast$lambda$0$0(String str) {
        // Only null input fails, with a NullPointerException.
        str.getClass();
        return qu2.a;
    }

    public static jo0 createDefaultToastHost() {
        return LocalToast$lambda$0();
    }

    /**
     * Public bridge to the private callback above.
     */
    public static qu2 createDefaultToastHost$lambda$0(String str) {
        return LocalToast$lambda$0$0(str);
    }

    public static final xy1 getLocalToast() {
        return LocalToast;
    }
}
