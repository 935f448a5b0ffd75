/*
 * Holds one shared ObjectPool, created once when the class loads.
 */
package unnamed;

public abstract class DefaultPoolHolder {
    public static final ObjectPool defaultPool = new ObjectPool(0, new LazyInitializer(10));
}
