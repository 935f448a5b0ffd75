/*
 * Holds the arguments of one PaddingHelper.render call and replays that call when invoked with a
 * Composable as the first argument. The second argument is not read.
 */
package unnamed;

public final class ComposableCallback implements Function {
    public final String label;
    public final Modifier2 style;
    public final TextStyle options;
    public final int width;
    public final boolean enabled;
    public final int padding;
    public final int count;
    public final int changed;
    public final int changedFlags;

    /**
     * Every argument is stored as given, so each invoke renders with the same values.
     */
    public ComposableCallback(String label, Modifier2 style, TextStyle options, int width,
                              boolean enabled, int padding, int count, int changed, int changedFlags) {
        this.label = label;
        this.style = style;
        this.options = options;
        this.width = width;
        this.enabled = enabled;
        this.padding = padding;
        this.count = count;
        this.changed = changed;
        this.changedFlags = changedFlags;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        Composable composable = (Composable) p1;
        int flags = this.changed;
        // Bit 0 is set on the stored changed flags before they go through updateChangedFlags,
        // while changedFlags is passed on unchanged.
        int changed = Bits.updateChangedFlags(flags | 1);
        PaddingHelper.render(this.label, this.style, this.options, this.width, this.enabled,
                this.padding, this.count, composable, changed, this.changedFlags);
        return Unit.INSTANCE;
    }
}
