/*
 * Change operation declared with zero int arguments and one object argument. When executed, it
 * records that remembered entry as leaving.
 */
package unnamed;

public final class SizeDrawNode extends ChangeOperation {
    public static final SizeDrawNode INSTANCE = new SizeDrawNode(0, 1, 1);

    public SizeDrawNode(int intArgs, int objectArgs, int flags) {
        super(intArgs, objectArgs, flags);
    }

    @Override
    public final void execute(OperationArgs args, NodeApplier applier, SlotEditor slots, RememberTracker tracker, OperationContext context) {
        // The entry goes into both the leaving set and the leaving list, so the two stay in step.
        RememberedEntry entry = (RememberedEntry) args.getObject(0);
        ((TrackedSet) tracker.leavingSet).record(entry);
        ((TrackedList) tracker.leavingList).append(entry);
    }
}
