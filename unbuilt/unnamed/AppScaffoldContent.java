/*
 * Stores every argument of a scaffold layout call and replays it when invoked with a composer. The
 * slot functions, tokens, insets and padding pass through unchanged; only the two int masks are
 * recomputed on each call.
 */
package unnamed;

public final class AppScaffoldContent implements Function2 {
    public final Function2 content;
    public final Function3 header;
    public final Function2 topBar;
    public final Function2 bottomBar;
    public final Function2 fab;
    public final Function2 drawer;
    public final Function2 snackbar;
    public final boolean enabled;
    public final StyleTokens style;
    public final ColorTokens colors;
    public final Function1 onAction;
    public final InsetsSpec contentWindowInsets;
    public final Function2 overlay;
    public final PaddingSpec padding;
    public final int changed;
    public final int defaults;

    @Override
    public final Object invoke(Object composer, Object flags) {
        Composer composer2 = (Composer) composer;
        ((Integer) flags).intValue();
        // Sets the lowest bit of the stored changed mask before passing it through
        // Bits.updateChangedFlags; for example, a stored 4 becomes 5 first. The defaults mask goes
        // through the same function with no bit added.
        int changedFlags = Bits.updateChangedFlags(changed | 1);
        int defaultFlags = Bits.updateChangedFlags(defaults);
        ScaffoldLayout.scaffold(content, header, topBar, bottomBar, fab, drawer, snackbar, enabled, style, colors, onAction, contentWindowInsets, overlay, padding, composer2, changedFlags, defaultFlags);
        return Unit.INSTANCE;
    }

    public AppScaffoldContent(Function2 content, Function3 header, Function2 topBar, Function2 bottomBar, Function2 fab, Function2 drawer, Function2 snackbar, boolean enabled, StyleTokens style, ColorTokens colors, Function1 onAction, InsetsSpec contentWindowInsets, Function2 overlay, PaddingSpec padding, int changed, int defaults) {
        this.content = content;
        this.header = header;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.fab = fab;
        this.drawer = drawer;
        this.snackbar = snackbar;
        this.enabled = enabled;
        this.style = style;
        this.colors = colors;
        this.onAction = onAction;
        this.contentWindowInsets = contentWindowInsets;
        this.overlay = overlay;
        this.padding = padding;
        this.changed = changed;
        this.defaults = defaults;
    }
}
