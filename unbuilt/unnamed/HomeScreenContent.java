/*
 * Holds a scope, a visibility state and two millisecond durations, and forwards them to
 * HomeScreenKt.ExitRetryButton when invoked with a composer and an int.
 */
package unnamed;

import dev.ralmevo.nextbox.ui.screens.HomeScreenKt;

public final class HomeScreenContent implements Function2 {
    public final LaunchScope scope;
    public final long initialVisibleMs;
    public final long timeoutMs;
    public final MutableState uiVisible;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int it = (Integer) obj2;
        return HomeScreenKt.ExitRetryButton(scope, initialVisibleMs, timeoutMs, uiVisible, composer, it);
    }

    /**
     * uiVisible is the second constructor argument, ahead of the two durations, yet invoke passes
     * it last; callers must follow the constructor order.
     */
    public HomeScreenContent(LaunchScope scope, MutableState uiVisible, long initialVisibleMs, long timeoutMs) {
        this.scope = scope;
        this.initialVisibleMs = initialVisibleMs;
        this.timeoutMs = timeoutMs;
        this.uiVisible = uiVisible;
    }
}
