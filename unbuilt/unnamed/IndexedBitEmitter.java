/*
 * Yields the keys of set's entries one per resumption, in the order of a chain of indices that
 * starts at storage.e and ends at Integer.MAX_VALUE. Before each key goes to sequence.b, the
 * entry's index is written to cursor.U. The objects the walk needs are then copied into the saved
 * fields so that label 1 can continue from the next entry.
 */
package unnamed;

public final class IndexedBitEmitter extends g32 implements xo0 {
    public iq0 savedCursor;
    public xi1 savedSet;
    public long[] savedLinks;
    public int nextIndex;
    public int label;
    public Object scope;
    public final xi1 set;
    public final iq0 cursor;

    public IndexedBitEmitter(xi1 xi1, iq0 iq0, a60 a60) {
        super(2, a60);
        this.set = xi1;
        this.cursor = iq0;
    }

    @Override
    public final a60 create(Object obj, a60 a60) {
        IndexedBitEmitter emitter = new IndexedBitEmitter(this.set, this.cursor, a60);
        emitter.scope = obj;
        return emitter;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        IndexedBitEmitter emitter = (IndexedBitEmitter) this.create((ra2) obj, (a60) obj2);
        return emitter.invokeSuspend(qu2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int state = this.label;

        // State vars that must be carried across suspension
        int idx;
        long[] bits;
        xi1 src;
        iq0 out;
        ra2 sequence;

        // Label 0 reads the start index and links from set, label 1 restores them from the saved
        // fields, and any other label goes to mx1.e and yields null.
        if (state != 0) {
            if (state != 1) {
                mx1.e("call to 'resume' before 'invoke' with coroutine");
                return null;
            }
            idx = this.nextIndex;
            bits = this.savedLinks;
            src = this.savedSet;
            out = this.savedCursor;
            sequence = (ra2) this.scope;
            a11.D(obj);
        } else {
            a11.D(obj);
            sequence = (ra2) this.scope;
            src = this.set;
            vi1 storage = src.U;
            bits = storage.c;
            idx = storage.e;
            out = this.cursor;
        }

        if (idx != Integer.MAX_VALUE) {
            // The following entry's index is packed into the link word
            int next = (int) (bits[idx] >> 31 & 0x7fffffffL);
            out.U = idx;
            Object key = src.U.b[idx];

            this.scope = sequence;
            this.savedCursor = out;
            this.savedSet = src;
            this.savedLinks = bits;
            this.nextIndex = next;
            this.label = 1;
            sequence.b(key, this);
            return l70.COROUTINE_SUSPENDED;
        }

        // With an empty chain, where the start index is already Integer.MAX_VALUE, no key is
        // yielded and this returns at once.
        return qu2.a;
    }
}
