/*
 * Two-argument function that passes an Integer index and a LogLine to ActivityScreenKt.logKey.
 */
package dev.ralmevo.nextbox.ui.screens;

import unnamed.ss0;

public final class ActivityLogFunction2 implements ss0 {
    @Override
    public final Object invoke(Object o, Object o1) {
        return ActivityScreenKt.logKey((Integer) o, (LogLine) o1);
    }
}
