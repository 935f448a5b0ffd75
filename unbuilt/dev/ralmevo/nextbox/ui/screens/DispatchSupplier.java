/*
 * No-argument function that holds a kind and one argument from construction. On each call it casts
 * the argument for the chosen helper: an f12 for kind 0, or an st2 for any other kind.
 */
package dev.ralmevo.nextbox.ui.screens;

import unnamed.cs0;
import unnamed.f12;
import unnamed.st2;

/** No-argument function that runs one of several screen lambdas on {@code arg}, chosen by {@code kind}. */
public final class DispatchSupplier implements cs0 {
    public final int kind;
    /**
     * Held as given and read again on every call.
     */
    public final Object arg;

    public DispatchSupplier(int kind1, Object o) {
        kind = kind1;
        arg = o;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object o = arg;
        switch (kind) {
            case 0:
                return NodesScreenKt$NodesScreen$4$1.currentPageIndex((f12) o);
            default:
                return NodesScreenKt$NodesScreen$9$1$1$nodes$1.profilesOf((st2) o);
        }
    }
}
