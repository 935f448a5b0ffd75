/*
 * Immutable value, title and description, set once at construction and only read afterwards.
 */
package dev.ralmevo.nextbox.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** 选择列表里的一个选项：值、标题、可选的说明文字。 */
public final class ChoiceOption<V> {
    public static final int $stable = 0;
    private final V value;
    private final String title;
    private final String desc;

    public ChoiceOption(V value, String title, String desc) {
        this.value = value;
        this.title = title;
        this.desc = desc;
    }

    /**
     * Bit 4 of the mask i decides desc. With i = 4 the passed str2 is dropped and desc becomes the
     * empty string; with i = 0 str2 is kept.
     */
    public /* synthetic */ ChoiceOption(Object obj, String str, String str2, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((V) obj, str, (i & 4) != 0 ? "" : str2);
    }

    public final String getDesc() {
        return this.desc;
    }

    public final String getTitle() {
        return this.title;
    }

    public final V getValue() {
        return this.value;
    }
}
