/*
 * Pairs a zv0 layer, fixed at construction, with an origin kept as a long inside a zv1 that sits
 * in an xq1 holder from z31.w. Reads unwrap field a, and writes store a fresh zv1.
 */
package dev.ralmevo.nextbox.ui;

import unnamed.xq1;
import unnamed.z31;
import unnamed.zv0;
import unnamed.zv1;

/**
 * 背景图层，以及它在整个视图中的位置。
 */
public final class Backdrop {
    public static final int $stable;
    private final zv0 layer;

    /**
     * 这张背景图在整个视图里的原点位置（打包成 long 的偏移量）。
     */
    private final xq1 origin = z31.w(new zv1(0L));

    static {
        int y = zv0.y;
        $stable = 8;
    }

    public Backdrop(zv0 layer) {
        this.layer = layer;
    }

    public final zv0 getLayer() {
        return this.layer;
    }

    public final long getOrigin_F1C5BW0() {
        return ((zv1) this.origin.getValue()).a;
    }

    public final void setOrigin_k_4lQ0M(long j) {
        this.origin.setValue(new zv1(j));
    }
}
