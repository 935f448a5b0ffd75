/*
 * Resume frame for CollectingFlow.collect. It stores the result, sets the top bit of label, and
 * calls collect again with itself and a null collector.
 */
package unnamed;

public final class SuspendCollector extends SuspendFrame {
    public Object result;
    public int label;
    public ValueCollector L$0;
    public final CollectingFlow this$0;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.collect(null, this);
    }

    public SuspendCollector(CollectingFlow flow, ContinuationRef completion) {
        super(completion);
        this.this$0 = flow;
    }
}
