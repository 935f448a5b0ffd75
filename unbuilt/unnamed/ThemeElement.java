/*
 * Modifier element that carries one ThemeToken into a ThemeNode.
 */
package unnamed;

public final class ThemeElement extends NodeElement {
    public final ThemeToken token;

    @Override
    public final ElementNode create() {
        ThemeNode node = new ThemeNode();
        node.token = this.token;
        return node;
    }

    @Override
    public final void update(ElementNode elementNode) {
        ThemeNode node = (ThemeNode) elementNode;
        node.token = this.token;
        // Unlike create, update also passes the existing node to invalidateNode after replacing
        // its token; a freshly created node gets no such call.
        MutableStateFactory.invalidateNode(node);
    }

    public ThemeElement(ThemeToken token) {
        this.token = token;
    }

    @Override
    public final int hashCode() {
        return this.token.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            // Tokens compare by reference, which is consistent with hashCode being taken from the
            // token.
            return (other instanceof ThemeElement) && this.token == ((ThemeElement) other).token;
        }
        return true;
    }
}
