/*
 * Abstract base that adds nothing to CustomNodeBase, so its subclasses share only that class's
 * behaviour.
 */
package unnamed;

public abstract class AbstractCustomNode extends CustomNodeBase {}
