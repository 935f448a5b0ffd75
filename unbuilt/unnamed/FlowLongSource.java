/*
 * Long provider that asks its PositionSource for a position on every call, passing the enabled
 * flag fixed at construction.
 */
package unnamed;

public final class FlowLongSource implements LongProvider {
    public final boolean enabled;
    public final PositionSource source;

    @Override
    public final long currentValue() {
        return this.source.positionFor(this.enabled);
    }

    public FlowLongSource(PositionSource source, boolean enabled) {
        this.source = source;
        this.enabled = enabled;
    }
}
