/*
 * Result launcher that holds a registry, a name and a result contract, stored as given.
 */
package unnamed;

public final class NamedCallbackEntry extends ResultLauncher {
    public final ResultContract callback;
    public final ResultRegistry key;
    public final String name;

    public NamedCallbackEntry(ResultRegistry key, String name, ResultContract callback) {
        this.key = key;
        this.name = name;
        this.callback = callback;
    }
}
