/*
 * Measures a single child with the main axis unbounded, clips its own size to the incoming
 * constraints, and publishes the overflow as the maximum scroll in a shared LayoutState. The
 * vertical flag picks the axis for measurement, for the minimum intrinsics and for the semantics
 * scroll range. During measure, maxValue, the clamped current value, viewportSize and contentSize
 * are all written before the placement block is created.
 */
package unnamed;

public final class DirectionalLayoutNode extends LayoutNodeBase implements MeasurePolicy, SemanticsModifier {
    public LayoutState layoutState;
    public boolean vertical;

    @Override
    public int minIntrinsicHeight(IntrinsicScope intrinsicMeasureScope, IntrinsicMeasurable measurable, int width) {
        // When the node is horizontal, the child is asked with width Integer.MAX_VALUE, so the
        // scrolling axis does not limit it.
        return measurable.minIntrinsicHeight(!this.vertical ? Integer.MAX_VALUE : width);
    }

    @Override
    public int maxIntrinsicHeight(IntrinsicScope intrinsicMeasureScope, IntrinsicMeasurable measurable, int width) {
        return measurable.maxIntrinsicHeight(!this.vertical ? Integer.MAX_VALUE : width);
    }

    @Override
    public MeasureResult measure(MeasureScope measureScope, IntrinsicMeasurable measurable, long constraints) {
        Arrangement.checkOrientation(constraints, this.vertical ? Orientation.Vertical : Orientation.Horizontal);
        int maxWidth = Integer.MAX_VALUE;
        // Only the cross axis keeps the incoming maximum. The scroll axis is raised to
        // Integer.MAX_VALUE, and both minimums drop to 0.
        int maxHeight = this.vertical ? Integer.MAX_VALUE : Constraints.maxHeight(constraints);
        if (this.vertical) {
            maxWidth = Constraints.maxWidth(constraints);
        }
        Placeable placeable = measurable.measure(Constraints.copy(constraints, 0, maxWidth, 0, maxHeight, 5));
        int width = placeable.width;
        int widthLimit = Constraints.maxWidth(constraints);
        if (width > widthLimit) {
            width = widthLimit;
        }
        int height = placeable.height;
        int heightLimit = Constraints.maxHeight(constraints);
        if (height > heightLimit) {
            height = heightLimit;
        }
        int excessHeight = placeable.height - height;
        int excessWidth = placeable.width - width;
        // This is the overflow along the axis. A vertical node with max height 500 and a child
        // 1200 tall gives height 500 and maxScroll 700, while a child that fits gives 0.
        int maxScroll = this.vertical ? excessHeight : excessWidth;

        this.layoutState.maxValue.set(maxScroll);
        // Clamps the current value inside its own snapshot scope.
        SnapshotScope snapshot = Snapshots.currentSnapshot();
        Function1 observer = snapshot != null ? snapshot.readObserver() : null;
        SnapshotScope previous = Snapshots.makeCurrent(snapshot);
        try {
            // A value beyond the new maximum is pulled back; for example, 900 becomes 700 when
            // maxScroll shrinks to 700.
            if (this.layoutState.value.get() > maxScroll) {
                this.layoutState.value.set(maxScroll);
            }
        } finally {
            Snapshots.restoreCurrent(snapshot, previous, observer);
        }
        this.layoutState.viewportSize.set(this.vertical ? height : width);
        this.layoutState.contentSize.set(this.vertical ? placeable.height : placeable.width);

        return measureScope.layout(width, height, EmptyMap.INSTANCE, new PlacementBlock(maxScroll, 2, this, placeable));
    }

    @Override
    public int minIntrinsicWidth(IntrinsicScope intrinsicMeasureScope, IntrinsicMeasurable measurable, int width) {
        // When the node is vertical, the extent passed on is Integer.MAX_VALUE, which leaves the
        // scrolling axis unbounded.
        return measurable.minIntrinsicWidth(this.vertical ? Integer.MAX_VALUE : width);
    }

    @Override
    public void applySemantics(SemanticsPropertyReceiver semanticsPropertyReceiver) {
        Semantics.applyDefaults(semanticsPropertyReceiver);
        ListenerPair ranges = new ListenerPair(new PairOne(this, 0), new PairOne(this, 1));
        if (this.vertical) {
            semanticsPropertyReceiver.set(SemanticsProperties.verticalScrollAxisRange, ranges);
        } else {
            semanticsPropertyReceiver.set(SemanticsProperties.horizontalScrollAxisRange, ranges);
        }
    }

    @Override
    public int maxIntrinsicWidth(IntrinsicScope intrinsicMeasureScope, IntrinsicMeasurable measurable, int width) {
        return measurable.maxIntrinsicWidth(this.vertical ? Integer.MAX_VALUE : width);
    }
}
