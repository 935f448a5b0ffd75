/*
 * Places content of one packed size inside another using a bias per axis, where -1 is the start
 * edge, 0 the centre and 1 the end edge. Equality, hashing and the text form all cover both
 * biases.
 */
package unnamed;

public final class BiasAlignment implements Alignment {
    public final float horizontalBias;
    public final float verticalBias;

    public BiasAlignment(float horizontalBias, float verticalBias) {
        this.horizontalBias = horizontalBias;
        this.verticalBias = verticalBias;
    }

    @Override
    public long align(long size, long space, LayoutDirection layoutDirection) {
        // Sizes pack the width in the high 32 bits and the height in the low 32 bits.
        float vertical = (((int) (space & 0xFFFFFFFFL)) - ((int) (size & 0xFFFFFFFFL))) / 2.0f;
        // Right-to-left layouts negate the horizontal bias, so the start edge follows the reading
        // direction.
        float resolvedHorizontalBias = layoutDirection == LayoutDirection.Ltr ? this.horizontalBias : this.horizontalBias * -1;
        float horizontal = (((int) (space >> 32)) - ((int) (size >> 32))) / 2.0f;
        // The offset is (1 + bias) times half the free space. For width 100 and size 40, bias -1
        // gives x = 0, bias 0 gives 30, and bias 1 gives 60.
        int x = Math.round((1 + resolvedHorizontalBias) * horizontal);
        // Masking the y value to 32 bits keeps a negative y from spilling into the high half,
        // where x is stored.
        return Math.round((1 + this.verticalBias) * vertical) & 0xFFFFFFFFL | (long) x << 32;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BiasAlignment)) return false;
        BiasAlignment that = (BiasAlignment) other;
        return Float.compare(this.horizontalBias, that.horizontalBias) == 0 &&
                Float.compare(this.verticalBias, that.verticalBias) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(this.verticalBias) + (Float.hashCode(this.horizontalBias) * 31);
    }

    @Override
    public String toString() {
        return HashUtil.appendValue(new StringBuilder("BiasAlignment(horizontalBias=").append(this.horizontalBias)
                .append(", verticalBias="), this.verticalBias, ')');
    }
}
