/*
 * Modifier element that builds and refreshes a LayoutModifierNode carrying one block function.
 * create and update write the same block and the same fixed packedValue, so a reused node ends in
 * the same state as a fresh one.
 */
package unnamed;

final class LayoutElement extends NodeElement {
    public final Function1 modifierKey;

    public LayoutElement(Function1 modifierKey) {
        this.modifierKey = modifierKey;
    }

    @Override
    public final ElementNode create() {
        LayoutModifierNode elementNode = new LayoutModifierNode();
        elementNode.block = modifierKey;
        elementNode.packedValue = -9223372034707292160L;
        return elementNode;
    }

    @Override
    public final void update(ElementNode modifierNode) {
        LayoutModifierNode elementNode = (LayoutModifierNode) modifierNode;
        elementNode.block = modifierKey;
        elementNode.packedValue = -9223372034707292160L;
    }

    @Override
    public final int hashCode() {
        return modifierKey.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LayoutElement)) {
            return false;
        }
        LayoutElement that = (LayoutElement) other;
        // Compares the block by reference. Equal references give equal hashCode, so the contract
        // holds, but two separate function objects never match.
        return this.modifierKey == that.modifierKey;
    }
}
