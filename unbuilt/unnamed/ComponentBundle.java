/*
 * Groups a mutable index and offset for an owner, seeding both the int value and the int store
 * with the same index.
 */
package unnamed;

public final class ComponentBundle {
    public boolean dirty;
    public Object value;
    public final OwnerState this$0;
    public final MutableIntValue first;
    public final MutableFloatValue second;
    public final IntStore third;

    public ComponentBundle(int index, float offset, OwnerState owner) {
        this.this$0 = owner;
        this.first = new MutableIntValue(index);
        this.second = new MutableFloatValue(offset);
        this.third = new IntStore(index);
    }
}
