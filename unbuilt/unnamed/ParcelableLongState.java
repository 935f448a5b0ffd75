/*
 * Snapshot-aware mutable long that can also be written to a Parcel. Its value lives in a chain of
 * LongRecord objects headed by state. Reads go through SnapshotRegistry.readable; writes go
 * through SnapshotRegistry.writable under the registry lock, followed by notifyWrite.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableLongState extends StateObjectBase implements Parcelable, MutableLongValue, SnapshotValue {
    public static final Parcelable.Creator<ParcelableLongState> CREATOR = new ParcelCreator(6);
    public LongRecord state;

    @Override
    public final MergePolicy policy() {
        return SharedInstances.longPolicy;
    }

    @Override
    public final StateRecord firstRecord() {
        return this.state;
    }

    @Override
    public final StateRecord mergeRecords(StateRecord previous, StateRecord current, StateRecord applied) {
        LongRecord currentRecord = (LongRecord) current;
        LongRecord appliedRecord = (LongRecord) applied;
        // Merging accepts the current record only when it holds the same value as the applied one.
        // Any difference returns null, so different concurrent values are not merged here.
        if (currentRecord.value == appliedRecord.value) {
            return current;
        }
        return null;
    }

    @Override
    public final void prependRecord(StateRecord value) {
        this.state = (LongRecord) value;
    }

    @Override
    public final String toString() {
        return "MutableLongState(value=" + ((LongRecord) SnapshotRegistry.latest(this.state)).value + ")@" + hashCode();
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // Only the long is written, taken from the value visible in the current snapshot.
        parcel.writeLong(getValue());
    }

    public ParcelableLongState(long value) {
        SnapshotFrame snapshot = SnapshotRegistry.current();
        LongRecord record = new LongRecord(snapshot.id(), value);
        // Outside a TransparentSnapshot, a second record with id 1 and the same value is chained
        // after the first.
        if (!(snapshot instanceof TransparentSnapshot)) {
            record.next = new LongRecord(1L, value);
        }
        this.state = record;
    }

    public final long getValue() {
        return ((LongRecord) SnapshotRegistry.readable(this.state, this)).value;
    }

    public final void setValue(long value) {
        LongRecord latest = (LongRecord) SnapshotRegistry.latest(this.state);
        // Writing the value already present returns early, so no writable record is taken and no
        // write is reported.
        if (latest.value == value) {
            return;
        }
        LongRecord record = this.state;
        SnapshotFrame snapshot;
        synchronized (SnapshotRegistry.lock) {
            snapshot = SnapshotRegistry.current();
            LongRecord writable = (LongRecord) SnapshotRegistry.writable(record, this, snapshot, latest);
            writable.value = value;
        }
        SnapshotRegistry.notifyWrite(snapshot, this);
    }
}
