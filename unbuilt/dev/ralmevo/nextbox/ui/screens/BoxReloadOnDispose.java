/*
 * Disposal handle that, once disposed, reloads the Box service only when it is already running.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.bg.Box;

import unnamed.DisposeHandle;

public final class BoxReloadOnDispose implements DisposeHandle {
    @Override
    public void dispose() {
        Box.INSTANCE.reloadIfRunning();
    }
}
