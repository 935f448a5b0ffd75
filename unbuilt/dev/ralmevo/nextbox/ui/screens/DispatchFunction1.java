/*
 * Sends one argument to one of six screen helpers, chosen by kind, after casting it to the type
 * that helper takes. A mismatched argument fails with ClassCastException. kind is fixed at
 * construction.
 */
package dev.ralmevo.nextbox.ui.screens;

import unnamed.es0;

/** One-argument function that runs one of several screen lambdas, chosen by {@code kind}. */
public final class DispatchFunction1 implements es0 {
    public final int kind;

    public DispatchFunction1(int kind1) {
        kind = kind1;
    }

    @Override
    public final Object invoke(Object o) {
        switch (kind) {
            case 0:
                return ActivityScreenKt.toPlainText((LogLine) o);
            case 1:
                return ActivityScreenKt.connectionKey((Conn) o);
            case 2:
                return HomeScreenKt$ConnectButton$1$1.forwardFirstLong((Long) o);
            case 3:
                return HomeScreenKt$ConnectButton$1$1.forwardSecondLong((Long) o);
            case 4:
                return InstalledApps$read$2$1.mapAppItem((AppItem) o);
            // Any kind outside 0 to 4, including negatives, ends up here and needs a Long.
            default:
                return NodesScreenKt$NodesScreen$9$1$1.emitLambdaUnit((Long) o);
        }
    }
}
