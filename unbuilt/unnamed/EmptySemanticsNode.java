/*
 * A semantics modifier node whose applySemantics adds nothing to the receiver.
 */
package unnamed;

public final class EmptySemanticsNode extends LayoutNodeBase implements SemanticsModifier {
    @Override
    public void applySemantics(SemanticsPropertyReceiver semanticsPropertyReceiver) {
    }
}
