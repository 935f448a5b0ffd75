/*
 * Immutable pair holding a PrefixNode and a Frame, both fixed at construction.
 */
package unnamed;

public final class ResultPair {
    public final PrefixNode first;
    public final Frame second;

    public ResultPair(PrefixNode first, Frame second) {
        this.first = first;
        this.second = second;
    }
}
