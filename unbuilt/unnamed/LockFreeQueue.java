/*
 * A queue of Runnables built on a chain of segments, with one volatile cursor naming the current
 * segment. push, pop and close all act on the current segment. When that segment reports it is
 * frozen, they swing the cursor to its successor with compareAndSwap and retry. The cursor is read
 * and swapped through Unsafe at an offset looked up once in the static initializer.
 */
package unnamed;

public class LockFreeQueue {
    /**
     * Field offset of _cur$volatile. A failure to look it up is rethrown from the class
     * initializer.
     */
    public static final long cursorOffset;
    private volatile Object _cur$volatile = new Segment(8, false);

    static {
        try {
            cursorOffset = UnsafeHolder.UNSAFE.objectFieldOffset(LockFreeQueue.class.getDeclaredField("_cur$volatile"));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final boolean push(Runnable element) {
        while (true) {
            Segment current = (Segment) UnsafeHolder.UNSAFE.getObjectVolatile(this, cursorOffset);
            int result = current.addLast(element);
            // addLast result codes: 0 means added, 1 means the segment is frozen so the cursor
            // moves on, and 2 makes push return false. Any other code retries on the current
            // cursor.
            if (result == 0) return true;
            if (result != 1) {
                if (result != 2) continue;
                return false;
            }
            // The segment is frozen: move the cursor on to the next one.
            Segment next = current.next();
            // The CAS loop stops as soon as this thread swaps the cursor or sees that another
            // thread has already moved it past current.
            while (!UnsafeHolder.UNSAFE.compareAndSwapObject(this, cursorOffset, current, next)
                    && UnsafeHolder.UNSAFE.getObjectVolatile(this, cursorOffset) == current) {
            }
        }
    }

    public final void close() {
        while (true) {
            Segment current = (Segment) UnsafeHolder.UNSAFE.getObjectVolatile(this, cursorOffset);
            if (current.close()) return;
            Segment next = current.next();
            while (!UnsafeHolder.UNSAFE.compareAndSwapObject(this, cursorOffset, current, next)
                    && UnsafeHolder.UNSAFE.getObjectVolatile(this, cursorOffset) == current) {
            }
        }
    }

    public final int size() {
        Segment segment = (Segment) UnsafeHolder.UNSAFE.getObjectVolatile(this, cursorOffset);
        long state = UnsafeHolder.UNSAFE.getLongVolatile(segment, Segment.stateOffset);
        // Head and tail indices are packed into the state word, 30 bits each.
        int tail = (int) ((state & 0xfffffffc0000000L) >> 30);
        int head = (int) (state & 0x3fffffffL);
        // Only the current segment is counted. Masking keeps the difference within 30 bits, so
        // tail 7 and head 4 give 3.
        return (tail - head) & 0x3fffffff;
    }

    public final Object pop() {
        while (true) {
            Segment current = (Segment) UnsafeHolder.UNSAFE.getObjectVolatile(this, cursorOffset);
            Object result = current.removeFirstOrNull();
            // Any result other than the frozen marker is returned, including null.
            if (result != Segment.REMOVE_FROZEN) return result;
            Segment next = current.next();
            while (!UnsafeHolder.UNSAFE.compareAndSwapObject(this, cursorOffset, current, next)
                    && UnsafeHolder.UNSAFE.getObjectVolatile(this, cursorOffset) == current) {
            }
        }
    }

    // Rethrows a checked exception unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
