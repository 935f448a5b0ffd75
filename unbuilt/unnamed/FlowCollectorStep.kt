/*
 * Passes each value given to emit to one of four behaviours chosen by kind, with first, second and
 * third cast to whatever that behaviour needs. Kind 0 keeps a launched job in the holder first, so
 * each emit acts on the job made by the emit before it. Kind 2 keeps a flag in first that this
 * code only ever sets to true, so once a value passes, later values skip the predicate. Kinds 0
 * and 2 can suspend, and they record in the W field of a frame object which step to resume at. The
 * secondary constructor builds kind 3, which hands each value to p01.W.
 */
package unnamed

/**
 * Collector whose behaviour is selected by [kind]; [first], [second] and
 * [third] hold the objects that kind works on.
 */
public class FlowCollectorStep(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : qk0 {

    /**
     * Builds the kind-3 collector: first keeps the context, second gets o01.S(context), and third
     * wraps downstream in an nf2 whose second argument is null.
     */
    constructor(downstream: qk0, context: a70) : this(context, o01.S(context), nf2(downstream, null), 3)

    public override fun emit(value: Any?, continuation: a60): Any? {
        var current = value
        // A branch returns suspended when a call it waits on is still pending. Otherwise it
        // returns qu2.a, or null after mx1.e when the resume step is unknown.
        val suspended = l70.COROUTINE_SUSPENDED
        val unit: Any = qu2.a
        return when (kind) {
            0 -> {
                // Cancels and joins the previous job, then launches a new one for this value.
                val jobRef = first as n12
                val frame: v4
                // A frame of the branch's own type whose W has the sign bit set is being resumed:
                // clearing the bit leaves the step number, and the frame's saved fields are
                // reused. Any other continuation gets a fresh frame that wraps it.
                if (continuation is v4 && (continuation.W and Int.MIN_VALUE) != 0) {
                    continuation.W -= Int.MIN_VALUE
                    frame = continuation
                } else {
                    frame = v4(this, continuation)
                }
                val resumed = frame.U
                when (frame.W) {
                    0 -> {
                        a11.D(resumed)
                        // When the holder has no job yet, nothing is awaited and the new job is
                        // launched at once with the current value.
                        val previous = jobRef.i as i11?
                        if (previous != null) {
                            previous.d(r4())
                            // The value is parked in the frame before waiting so that step 1 can
                            // launch with it after resumption, and W = 1 marks where to resume.
                            frame.i = value
                            frame.W = 1
                            if (previous.y(frame) === suspended) {
                                return suspended
                            }
                        }
                    }
                    1 -> {
                        current = frame.i
                        a11.D(resumed)
                    }
                    else -> {
                        mx1.e("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val scope = second as k70
                val block = j(third as xo0, current, scope, null, 1)
                // The job launched UNDISPATCHED replaces the holder's content, so the next emit
                // waits on this job instead.
                jobRef.i = p01.A(scope, null, n70.UNDISPATCHED, block, 1)
                unit
            }
            1 -> {
                // Stores the predicate's result when the value is true, otherwise false.
                val enabled = value as Boolean
                val state = second as gs2
                val sink = first as jy1
                // With enabled false the predicate is never evaluated and the sink becomes false.
                // With true it is called with state.c() and state.d's value.
                val shown: Boolean = if (enabled) {
                    ((third as hj1).getValue() as xo0).invoke(state.c(), state.d.getValue()) as Boolean
                } else {
                    false
                }
                (sink as ky1).setValue(shown)
                unit
            }
            2 -> {
                // Drops values while the predicate holds, then forwards everything.
                val downstream = second as qk0
                val passing = first as j12
                val frame: wk0
                if (continuation is wk0 && (continuation.W and Int.MIN_VALUE) != 0) {
                    continuation.W -= Int.MIN_VALUE
                    frame = continuation
                } else {
                    frame = wk0(this, continuation)
                }
                var resumed = frame.U
                when (frame.W) {
                    0 -> {
                        a11.D(resumed)
                        // Once passing is set, the value goes straight downstream and step 1 only
                        // finishes that emit.
                        if (passing.i) {
                            frame.i = null
                            frame.W = 1
                            if (downstream.emit(value, frame) === suspended) {
                                return suspended
                            }
                            return unit
                        }
                        val predicate = third as y1
                        // The value is saved in frame.i because step 2 needs it after the
                        // predicate resumes.
                        frame.i = value
                        frame.W = 2
                        resumed = predicate.invoke(value, frame)
                        if (resumed === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        a11.D(resumed)
                        return unit
                    }
                    2 -> {
                        current = frame.i
                        a11.D(resumed)
                    }
                    3 -> {
                        a11.D(resumed)
                        return unit
                    }
                    else -> {
                        mx1.e("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Example: with a predicate true for values below 3 and input 1, 2, 5, 1, the
                // values 1 and 2 are dropped. The value 5 sets passing and is emitted at step 3,
                // and the last 1 is forwarded through the passing branch without calling the
                // predicate.
                if (!(resumed as Boolean)) {
                    passing.i = true
                    frame.i = null
                    frame.W = 3
                    if (downstream.emit(current, frame) === suspended) {
                        return suspended
                    }
                }
                unit
            }
            else -> {
                // A result from p01.W that is not the suspended marker is replaced by qu2.a.
                val outcome = p01.W(first as a70, value, second, third as nf2, continuation)
                if (outcome === suspended) outcome else unit
            }
        }
    }
}
