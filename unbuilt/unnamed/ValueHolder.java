/*
 * Keeps a fixed initial StoredValue and a current one that starts equal to it.
 */
package unnamed;

public final class ValueHolder {
    public final StoredValue initial;
    public StoredValue current;

    public ValueHolder(StoredValue initial) {
        this.initial = initial;
        this.current = initial;
    }
}
