/*
 * Tracks one drag-to-reorder gesture. The dragged key and its offset sit in holders and the row
 * height is a plain field. shifts maps each moved row's key to a Shift carrying its start position
 * and a serial from a counter owned here.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.sp1;
import unnamed.ss2;
import unnamed.w12;
import unnamed.xq1;
import unnamed.z31;

/**
 * 拖动排序的状态：被拖动行的 key、它的偏移量、行高，以及其它行的位移记录。
 */
public final class DragState {
    public static final int $stable = 0;
    private final xq1 key$delegate = z31.w(null);
    private final sp1 offset$delegate = new w12(0.0f);

    /** 行高。 */
    private float rowHeight = 1.0f;

    /** key → [Shift]。 */
    private final ss2 shifts = new ss2();
    /**
     * Only shift changes serial and nothing resets it, so serials keep rising across all keys
     * until int overflow wraps them negative.
     */
    private int serial;

    /**
     * 记录 [key] 这一行的位移起点 [from]，并给它一个递增的序号。
     */
    public final void shift$NextBox_NextBox_2_4_4_release(Object key, float from) {
        ss2 snapshotStateMap = this.shifts;
        // Pre-increments serial so the first Shift gets 1. A second call for the same key replaces
        // its entry: from 10f with serial 1, then from 4f with serial 2, leaves only (4f, 2).
        int i = this.serial + 1;
        this.serial = i;
        snapshotStateMap.put(key, new Shift(from, i));
    }

    public final Object getKey() {
        return this.key$delegate.getValue();
    }

    public final float getOffset() {
        return ((w12) this.offset$delegate).g();
    }

    public final float getRowHeight$NextBox_NextBox_2_4_4_release() {
        return this.rowHeight;
    }

    public final ss2 getShifts$NextBox_NextBox_2_4_4_release() {
        return this.shifts;
    }

    public final void setKey$NextBox_NextBox_2_4_4_release(Object obj) {
        this.key$delegate.setValue(obj);
    }

    public final void setOffset$NextBox_NextBox_2_4_4_release(float f) {
        ((w12) this.offset$delegate).h(f);
    }

    public final void setRowHeight$NextBox_NextBox_2_4_4_release(float f) {
        this.rowHeight = f;
    }

    /** 一行的位移起点 [from] 和它的序号。 */
    public static final class Shift {
        public static final int $stable = 0;
        private final float from;
        private final int serial;

        public Shift(float from, int serial) {
            this.from = from;
            this.serial = serial;
        }

        public final float getFrom() {
            return this.from;
        }

        public final int getSerial() {
            return this.serial;
        }
    }
}
