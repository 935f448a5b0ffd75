/*
 * Holds twelve fixed palette colors. Each one is built once from a constant by kg3.c and kept in a
 * private static field. The getters on the single INSTANCE return these stored values as they are,
 * so every caller gets the same color for the same name, and nothing here changes after the class
 * loads.
 */
package dev.ralmevo.nextbox.ui.screens;

import unnamed.kg3;

/**
 * Fixed palette colors.
 */
final class Tints {
    /**
     * These fields are set during class initialization, before INSTANCE is created. A getter
     * therefore never reads an unset color.
     */
    private static final long blue = kg3.c(4281298902L);
    private static final long green = kg3.c(4281312107L);
    private static final long orange = kg3.c(4292900666L);
    private static final long pink = kg3.c(4292892058L);
    private static final long rose = kg3.c(4292429434L);
    private static final long teal = kg3.c(4280064672L);
    private static final long indigo = kg3.c(4283721940L);
    private static final long purple = kg3.c(4287257840L);
    private static final long amber = kg3.c(4292057622L);
    private static final long red = kg3.c(4292432719L);
    private static final long sky = kg3.c(4281244632L);
    private static final long slate = kg3.c(4284181378L);
    public static final Tints INSTANCE = new Tints();

    private Tints() {
    }

    /**
     * This is an instance method, but it only reads shared static state, so every getter gives the
     * same result on any call.
     */
    public final long getAmber_0d7_KjU() {
        return amber;
    }

    public final long getBlue_0d7_KjU() {
        return blue;
    }

    public final long getGreen_0d7_KjU() {
        return green;
    }

    public final long getIndigo_0d7_KjU() {
        return indigo;
    }

    public final long getOrange_0d7_KjU() {
        return orange;
    }

    public final long getPink_0d7_KjU() {
        return pink;
    }

    public final long getPurple_0d7_KjU() {
        return purple;
    }

    public final long getRed_0d7_KjU() {
        return red;
    }

    public final long getRose_0d7_KjU() {
        return rose;
    }

    public final long getSky_0d7_KjU() {
        return sky;
    }

    public final long getSlate_0d7_KjU() {
        return slate;
    }

    public final long getTeal_0d7_KjU() {
        return teal;
    }
}
