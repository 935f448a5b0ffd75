/*
 * Immutable selection value holding a start offset, an end offset and whether the handles are
 * crossed. It provides value equality, hashing and a Selection(...) text form.
 */
package unnamed;

public final class TextSelectionRange {
    public final TextOffset start;
    public final TextOffset end;
    public final boolean handlesCrossed;

    public TextSelectionRange(TextOffset start, TextOffset end, boolean handlesCrossed) {
        this.start = start;
        this.end = end;
        this.handlesCrossed = handlesCrossed;
    }

    /**
     * Bit 1 of mask keeps the existing start and bit 2 keeps the existing end, in place of the
     * passed offsets. handlesCrossed always comes from the argument. Mask 3 keeps both ends, and
     * mask 0 takes both new ones.
     */
    public static TextSelectionRange copy(TextSelectionRange textSelectionRange, TextOffset textOffset, TextOffset textOffset2, boolean handlesCrossed, int mask) {
        TextOffset copyStart = (mask & 1) != 0 ? textSelectionRange.start : textOffset;
        TextOffset copyEnd = (mask & 2) != 0 ? textSelectionRange.end : textOffset2;
        return new TextSelectionRange(copyStart, copyEnd, handlesCrossed);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TextSelectionRange)) return false;
        TextSelectionRange otherRange = (TextSelectionRange) other;
        if (!ObjectsUtil.equals(this.start, otherRange.start)) return false;
        if (!ObjectsUtil.equals(this.end, otherRange.end)) return false;
        return this.handlesCrossed == otherRange.handlesCrossed;
    }

    @Override
    public int hashCode() {
        // Combines the fields as (start * 31 + end) * 31 + handlesCrossed.
        return Boolean.hashCode(this.handlesCrossed) +
                ((this.end.hashCode() + (this.start.hashCode() * 31)) * 31);
    }

    @Override
    public String toString() {
        return "Selection(start=" + this.start + ", end=" + this.end +
                ", handlesCrossed=" + this.handlesCrossed + ")";
    }
}
