/*
 * Captures all arguments of a text field layout call and replays them, with recomputed masks, when
 * invoked with a composer.
 */
package unnamed;

public final class TextFieldContent implements Function2 {
    public final CharSequence text;
    public final Function2 label;
    public final StyleTokens style;
    public final Function3 decoration;
    public final Function2 leadingIcon;
    public final Function2 trailingIcon;
    public final Function2 prefix;
    public final Function2 suffix;
    public final boolean enabled;
    public final boolean readOnly;
    public final boolean singleLine;
    public final InputState inputState;
    public final PaddingSpec padding;
    public final FieldStyle fieldStyle;
    public final InsetsSpec insets;
    public final int changed;
    public final int defaults;

    /**
     * Every argument is stored as given with no null checks. The text and slot functions are first
     * read when invoke runs.
     */
    public TextFieldContent(CharSequence text, Function2 label, StyleTokens style, Function3 decoration, Function2 leadingIcon, Function2 trailingIcon, Function2 prefix, Function2 suffix, boolean enabled, boolean readOnly, boolean singleLine, InputState inputState, PaddingSpec padding, FieldStyle fieldStyle, InsetsSpec insets, int changed, int defaults) {
        this.text = text;
        this.label = label;
        this.style = style;
        this.decoration = decoration;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
        this.prefix = prefix;
        this.suffix = suffix;
        this.enabled = enabled;
        this.readOnly = readOnly;
        this.singleLine = singleLine;
        this.inputState = inputState;
        this.padding = padding;
        this.fieldStyle = fieldStyle;
        this.insets = insets;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The stored changed mask gets its lowest bit set before Bits.updateChangedFlags, so 0
        // becomes 1. defaults passes through without it. Both are recomputed on every invoke from
        // fields that never change.
        int changedFlags = Bits.updateChangedFlags(this.changed | 1);
        int defaultFlags = Bits.updateChangedFlags(this.defaults);
        TextFieldLayout.textField(text, label, style, decoration, leadingIcon, trailingIcon, prefix, suffix, enabled, readOnly, singleLine, inputState, padding, fieldStyle, insets, composer, changedFlags, defaultFlags);
        return Unit.INSTANCE;
    }
}
