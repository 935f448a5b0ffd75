/*
 * Image plane over a byte buffer and a row stride, where the constructor used fixes kind. The
 * (int, ByteBuffer) constructor gives kind 0 with pixel stride 1; the (ByteBuffer, int)
 * constructor gives kind 1 with pixel stride 2.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class BufferPlane implements ImagePlane {
    public final int kind;
    public final int rowStride;
    public final ByteBuffer buffer;

    public BufferPlane(int rowStride, ByteBuffer buffer) {
        this.kind = 0;
        this.rowStride = rowStride;
        this.buffer = buffer;
    }

    @Override
    public final ByteBuffer getBuffer() {
        // Both kinds return the same buffer; only the pixel stride differs.
        switch (this.kind) {
            case 0:
                return this.buffer;
            default:
                return this.buffer;
        }
    }

    public BufferPlane(ByteBuffer buffer, int rowStride) {
        this.kind = 1;
        this.buffer = buffer;
        this.rowStride = rowStride;
    }

    @Override
    public final int getRowStride() {
        return this.rowStride;
    }

    @Override
    public final int getPixelStride() {
        switch (this.kind) {
            case 0:
                return 1;
            default:
                return 2;
        }
    }
}
