/*
 * Makes one suspending call chosen by kind, with a block that captures the coroutine scope and
 * target. Kind 0 passes a vj block and source to bt2.m, and any other kind casts source to bl2 and
 * passes a yj block to its R0. Label 0 builds the block and makes the call. Label 1 is the
 * resumption after that call and completes with qu2.a.
 */
package unnamed;

public final class SuspendTaskRunner extends vk2 implements xo0 {
    public int label;
    public Object scope;
    public final int kind;
    public final aw1 source;
    public final lr2 target;

    public SuspendTaskRunner(aw1 aw1, lr2 lr2, a60 a60, int n) {
        super(2, a60);
        this.kind = n;
        this.source = aw1;
        this.target = lr2;
    }

    @Override
    public final a60 create(Object obj, a60 a60) {
        // Kind 0 stays 0 and every other kind becomes 1. This matches invokeSuspend, which treats
        // all nonzero kinds alike.
        switch (this.kind) {
            case 0:
                {
                    SuspendTaskRunner runner = new SuspendTaskRunner(this.source, this.target, a60, 0);
                    runner.scope = obj;
                    return runner;
                }
            default:
                {
                    SuspendTaskRunner runner = new SuspendTaskRunner(this.source, this.target, a60, 1);
                    runner.scope = obj;
                    return runner;
                }
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        k70 k70 = (k70) obj;
        a60 a60 = (a60) obj2;
        // Both branches run a fresh instance bound to the scope from label 0, leaving this
        // instance's label untouched.
        switch (this.kind) {
            case 0:
                return ((SuspendTaskRunner) this.create(k70, a60)).invokeSuspend(qu2.a);
            default:
                return ((SuspendTaskRunner) this.create(k70, a60)).invokeSuspend(qu2.a);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutine_SUSPENDED = l70.COROUTINE_SUSPENDED;
        Object result = qu2.a;

        switch (this.kind) {
            case 0:
                {
                    int state = this.label;
                    if (state != 0) {
                        if (state == 1) {
                            a11.D(obj);
                        } else {
                            mx1.e("call to 'resume' before 'invoke' with coroutine");
                            result = null;
                        }
                    } else {
                        a11.D(obj);
                        k70 k70 = (k70) this.scope;
                        vj block = new vj(k70, this.target, null);
                        // The label is set before the call so that a suspension resumes in the
                        // label 1 branch. A call that finishes without suspending leaves result as
                        // qu2.a.
                        this.label = 1;
                        if (bt2.m(this.source, block, this) == coroutine_SUSPENDED) {
                            result = coroutine_SUSPENDED;
                        }
                    }
                    return result;
                }
            default:
                {
                    int state = this.label;
                    if (state != 0) {
                        if (state == 1) {
                            a11.D(obj);
                        } else {
                            mx1.e("call to 'resume' before 'invoke' with coroutine");
                            result = null;
                        }
                    } else {
                        a11.D(obj);
                        k70 k702 = (k70) this.scope;
                        yj block = new yj(k702, this.target, null);
                        this.label = 1;
                        // For a nonzero kind the source must also be a bl2, or the cast throws
                        // ClassCastException.
                        if (((bl2) this.source).R0(block, this) == coroutine_SUSPENDED) {
                            result = coroutine_SUSPENDED;
                        }
                    }
                    return result;
                }
        }
    }
}
