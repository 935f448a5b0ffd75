/*
 * Empties its ObjectSet of slots after walking the set's hash-table storage. The pending, applied
 * and open flags are plain public fields, and open starts as true.
 */
package unnamed;

public final class ObjectSetPruner implements Pruner {
    public boolean pending;
    public boolean applied;
    public boolean open = true;
    public final ObjectSet slots = new ObjectSet();

    public void clear() {
        ObjectSet set = this.slots;
        Object[] elements = set.elements;
        long[] metadata = set.metadata;
        int lastIndex = metadata.length - 2;
        if (lastIndex >= 0) {
            int j = 0;
            // Walks every occupied slot, eight control bytes per metadata word.
            while (true) {
                long word = metadata[j];
                // A full slot has the high bit of its control byte clear. A group is skipped only
                // when all eight of its bytes are empty or deleted markers.
                if ((~word << 7 & word & 0x8080808080808080L) != 0x8080808080808080L) {
                    // Every word covers 8 slots except the last, which covers 7. For j below
                    // lastIndex the shift gives 0, and at j equal to lastIndex it gives 1.
                    int bits = 8 - ((~(j - lastIndex)) >>> 31);
                    for (int k = 0; k < bits; k++) {
                        if ((word & 0xFFL) < 128L) {
                            Object entry = elements[(j << 3) + k];
                            if (entry instanceof ObjectBucket) {
                                ObjectBucket bucket = (ObjectBucket) entry;
                                Object[] items = bucket.items;
                                int size = bucket.size;
                                for (int l = 0; l < size; l++) {
                                    Object item = items[l];
                                }
                            }
                        }
                        word >>= 8;
                    }
                    if (bits != 8) break;
                }
                if (j == lastIndex) break;
                j++;
            }
        }
        set.clear();
    }
}
