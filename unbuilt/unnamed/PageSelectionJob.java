/*
 * Loops inside pointerScope. Each round awaits one event through qv1.Main and then another through
 * qv1.Final, and updates the holders trackedChange and resultChange from the Main event's changes.
 * Several checks on both events set finished, and it is stored in done before each await. It ends
 * the loop only at the start of the next round, so a round that sets it still completes its Final
 * await. Labels 1 and 2 mark resumption after each await, and step mirrors them so that the
 * resumed path and the path that never suspends share one switch.
 */
package unnamed;

import java.util.List;

public final class PageSelectionJob extends g32 implements xo0 {
    public pv1 event;
    public int done;
    public int label;
    public Object scope;
    public final j12 eventFlag;
    public final n12 trackedChange;
    public final n12 resultChange;

    public PageSelectionJob(j12 j12, n12 n12, n12 n122, a60 a60) {
        super(2, a60);
        this.eventFlag = j12;
        this.trackedChange = n12;
        this.resultChange = n122;
    }

    @Override
    public final a60 create(Object obj, a60 a60) {
        n12 n12 = this.trackedChange;
        n12 n122 = this.resultChange;
        PageSelectionJob job = new PageSelectionJob(this.eventFlag, n12, n122, a60);
        job.scope = obj;
        return job;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        PageSelectionJob job = (PageSelectionJob) this.create((al2) obj, (a60) obj2);
        return job.invokeSuspend(qu2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int state = this.label;
        l70 coroutine_SUSPENDED = l70.COROUTINE_SUSPENDED;
        int finished;
        pv1 mainEvent = null;
        al2 finalScope = null;
        Object finalResult = null;
        al2 pointerScope = null;
        Object mainResult = null;
        int step;

        // Restore the state saved at the last suspension point
        if (state != 0) {
            // Label 2 restores the Main event and scope and takes the resume value as the Final
            // event. Label 1 takes the resume value as the Main event.
            if (state != 1) {
                if (state != 2) {
                    mx1.e("call to 'resume' before 'invoke' with coroutine");
                    return null;
                }
                finished = this.done;
                mainEvent = this.event;
                finalScope = (al2) this.scope;
                a11.D(obj);
                finalResult = obj;
                step = 2;
            } else {
                finished = this.done;
                pointerScope = (al2) this.scope;
                a11.D(obj);
                mainResult = obj;
                step = 1;
            }
        } else {
            a11.D(obj);
            pointerScope = (al2) this.scope;
            finished = 0;
            step = 0;
        }

        while (true) {
            switch (step) {
                case 0:
                    // A nonzero finished ends the job with qu2.a here, so every stop takes effect
                    // at the top of a round.
                    if (finished == 0) {
                        this.scope = pointerScope;
                        this.event = null;
                        this.done = finished;
                        this.label = 1;
                        mainResult = pointerScope.a(qv1.Main, this);
                        if (mainResult == coroutine_SUSPENDED) {
                            // break leaves the switch and reaches the suspended-marker return
                            // below, and the saved fields carry the round forward.
                            break;
                        }
                        step = 1;
                        continue;
                    }
                    return qu2.a;
                case 1:
                    {
                        mainEvent = (pv1) mainResult;
                        List list = mainEvent.a;
                        int size = list.size();
                        // finished becomes 1 when every change passes g01.j, which includes an
                        // empty list. A single failing change leaves finished as it was.
                        int index = 0;
                        while (true) {
                            if (index >= size) {
                                finished = 1;
                                break;
                            }
                            if (!g01.j((wv1) list.get(index))) {
                                break;
                            }
                            index++;
                        }

                        List list2 = mainEvent.a;
                        int size2 = list2.size();
                        for (int index2 = 0; index2 < size2; index2++) {
                            wv1 change = (wv1) list2.get(index2);
                            // Any change with b() true, or one for which g01.z holds against
                            // pointerScope.X.q0 and pointerScope.c(), also stops the loop after
                            // this round.
                            if (change.b() || g01.z(change, pointerScope.X.q0, pointerScope.c())) {
                                finished = 1;
                                break;
                            }
                        }

                        // An event whose c is 2 raises eventFlag as well as stopping the loop.
                        if (mainEvent.c == 2) {
                            this.eventFlag.i = true;
                            finished = 1;
                        }

                        this.scope = pointerScope;
                        this.event = mainEvent;
                        this.done = finished;
                        this.label = 2;
                        finalResult = pointerScope.a(qv1.Final, this);
                        if (finalResult == coroutine_SUSPENDED) {
                            break;
                        }
                        finalScope = pointerScope;
                        step = 2;
                        continue;
                    }
                default:
                    {
                        List list = ((pv1) finalResult).a;
                        int size = list.size();
                        for (int index = 0; index < size; index++) {
                            // One change with b() true in the Final event is enough to stop the
                            // loop.
                            if (((wv1) list.get(index)).b()) {
                                finished = 1;
                                break;
                            }
                        }

                        n12 tracked = this.trackedChange;
                        // On a match, the first Main change with d set becomes both the tracked
                        // and the result change. For example, with changes [x with d false, y with
                        // d true], both holders get y.
                        boolean matches = be0.e(mainEvent, ((wv1) tracked.i).a);
                        List list2 = mainEvent.a;
                        n12 result = this.resultChange;
                        if (matches) {
                            int size2 = list2.size();
                            int index = 0;
                            Object found;
                            while (true) {
                                if (index >= size2) {
                                    found = null;
                                    break;
                                }
                                found = list2.get(index);
                                if (((wv1) found).d) {
                                    break;
                                }
                                index++;
                            }
                            wv1 pressed = (wv1) found;
                            // With no change flagged d, the holders keep their values and the next
                            // round's check returns.
                            if (pressed == null) {
                                finished = 1;
                                pointerScope = finalScope;
                                step = 0;
                                continue;
                            }
                            tracked.i = pressed;
                            result.i = pressed;
                        } else {
                            // Without a match, result gets the Main change whose a matches the
                            // tracked change's a under u01.o, or null if none does, and tracked is
                            // left unchanged.
                            int size2 = list2.size();
                            int index = 0;
                            while (true) {
                                Object found;
                                if (index < size2) {
                                    found = list2.get(index);
                                    if (!u01.o(((wv1) found).a, ((wv1) tracked.i).a)) {
                                        index++;
                                        continue;
                                    }
                                } else {
                                    found = null;
                                }
                                result.i = found;
                                break;
                            }
                        }
                        pointerScope = finalScope;
                        step = 0;
                        continue;
                    }
            }
            // Reached only through break in case 0 or 1, after an await suspended.
            return coroutine_SUSPENDED;
        }
    }
}
