/*
 * Immutable toast payload holding the message text, its kind, and an optional action label with
 * its callback.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.Callback;

public final class ToastData {
    public static final int $stable = 0;
    private final String action;
    private final Callback onAction;
    private final ToastKind kind;
    private final String text;

    public ToastData(String text, ToastKind kind, String action, Callback onAction) {
        // Only text and kind are checked: a null here throws NullPointerException, while action
        // and onAction may stay null.
        text.getClass();
        kind.getClass();
        this.text = text;
        this.kind = kind;
        this.action = action;
        this.onAction = onAction;
    }
    public final String getAction() {
        return this.action;
    }

    public final ToastKind getKind() {
        return this.kind;
    }

    public final Callback getOnAction() {
        return this.onAction;
    }

    public final String getText() {
        return this.text;
    }
}
