/*
 * Contract for something that exposes an ItemSource and reports whether it is empty.
 */
package unnamed;

public interface ItemProvider {
    ItemSource getSource();

    boolean isEmpty();
}
