/*
 * Handles bring-into-view requests for its children without animation. It converts a child's
 * bounds into its own coordinates and hands them to a BringIntoViewRunner coroutine. Bounds are
 * produced only once isAttached is true and onPlaced has set the attached flag.
 */
package unnamed;

public final class BringIntoViewNode extends LayoutNodeBase implements BringIntoViewModifier, OnPlacedListener {
    public NodeCoordinator coordinator;
    public boolean attached;

    public static final Offset bringIntoViewRect(BringIntoViewNode node, LayoutCoordinatesHolder childCoords, BoundsProvider boundsProvider) {
        if (node.isAttached && node.attached) {
            LayoutCoordinatesHolder parentCoords = ObjectsUtil.requireCoordinates(node);
            LayoutCoordinatesHolder filteredChildCoords = childCoords.tailNode().isAttached ? childCoords : null;
            if (filteredChildCoords != null) {
                Offset bounds = (Offset) boundsProvider.invoke();
                if (bounds != null) {
                    // Returns the bounds plus the top-left corner of the child's bounding box as
                    // seen from this node.
                    return bounds.plus(parentCoords.localBoundingBoxOf(filteredChildCoords, false).topLeft());
                }
                return null;
            }
            return null;
        }
        return null;
    }

    @Override
    public boolean shouldAnimate() {
        return false;
    }

    @Override
    public Object bringChildIntoView(LayoutCoordinatesHolder childCoords, BoundsProvider boundsProvider, Continuation continuation) {
        // Kind 2 makes the dispatcher call bringIntoViewRect with these three values, so the
        // runner can recompute the rect each time it invokes it.
        LambdaDispatch parentBounds = new LambdaDispatch(this, childCoords, boundsProvider, 2);
        Object result = Coroutines.scoped(new BringIntoViewRunner(this, childCoords, boundsProvider, parentBounds, null), continuation);
        // A suspended scope passes COROUTINE_SUSPENDED back to the caller, and a finished one
        // returns Unit.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onPlaced(PlacedCoordinates coordinates) {
        this.attached = true;
    }
}
