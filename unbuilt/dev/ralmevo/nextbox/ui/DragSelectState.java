/*
 * Holds one drag-to-select gesture. The active flag and y position sit in holders, while the
 * starting selection, anchor row, current row and select-or-clear flag are plain fields. Nothing
 * here derives one field from another, so callers keep them consistent.
 */
package dev.ralmevo.nextbox.ui;

import java.util.Set;

import unnamed.lk0;
import unnamed.sp1;
import unnamed.w12;
import unnamed.xq1;
import unnamed.z31;

/**
 * 拖动多选的状态。
 */
public final class DragSelectState {
    public static final int $stable = 0;
    private final xq1 active$delegate = z31.w(Boolean.FALSE);

    /** 按下开始时选中态的 key 集合。 */
    private Set<? extends Object> before = lk0.i;

    /** 本次拖动的锚行（按下时的行索引）。 */
    private int anchor = -1;
    /** 最新被扫过的行（anchor/current 之间就是本次框选范围）。 */
    private int current = -1;
    /** 本次拖动要把框选范围"设为选中"还是"设为没选"。 */
    private boolean select = true;

    /**
     * y starts at 0.0f, is read through g and is written through h.
     */
    private final sp1 y$delegate = new w12(0.0f);

    public final boolean getActive() {
        return ((Boolean) this.active$delegate.getValue()).booleanValue();
    }

    public final int getAnchor$NextBox_NextBox_2_4_4_release() {
        return this.anchor;
    }

    /**
     * Returns the stored set itself through an unchecked cast. No copy is made here, so it is the
     * set last given to setBefore, or lk0.i before that.
     */
    public final Set<Object> getBefore$NextBox_NextBox_2_4_4_release() {
        return (Set<Object>) this.before;
    }

    public final int getCurrent$NextBox_NextBox_2_4_4_release() {
        return this.current;
    }

    public final boolean getSelect$NextBox_NextBox_2_4_4_release() {
        return this.select;
    }

    public final float getY$NextBox_NextBox_2_4_4_release() {
        return ((w12) this.y$delegate).g();
    }

    public final void setActive$NextBox_NextBox_2_4_4_release(boolean z) {
        this.active$delegate.setValue(Boolean.valueOf(z));
    }

    /**
     * There is no range or order check: anchor and current both start at -1 and may be set in
     * either order, for example anchor 5 and current 2.
     */
    public final void setAnchor$NextBox_NextBox_2_4_4_release(int i) {
        this.anchor = i;
    }

    public final void setBefore$NextBox_NextBox_2_4_4_release(Set<? extends Object> set) {
        this.before = set;
    }

    public final void setCurrent$NextBox_NextBox_2_4_4_release(int i) {
        this.current = i;
    }

    public final void setSelect$NextBox_NextBox_2_4_4_release(boolean z) {
        this.select = z;
    }

    public final void setY$NextBox_NextBox_2_4_4_release(float f) {
        ((w12) this.y$delegate).h(f);
    }
}
