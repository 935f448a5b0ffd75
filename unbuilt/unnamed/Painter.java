/*
 * Declares the drawing operations a canvas-like target supports: transforms, save and restore,
 * clipping, and shape, path and image drawing with a DrawPaint. The only method with a body,
 * drawBounds, forwards an Offset's four edges to drawRect.
 */
package unnamed;

public interface Painter {
    void translate(float dx, float dy);

    void rotate(float degrees);

    void drawColor(float value, long position, DrawPaint paint);

    void drawRect(float left, float top, float right, float bottom, int flags);

    void scale(float sx, float sy);

    void drawPath(DrawPath path, DrawPaint paint);

    void save();

    void drawRoundRect(float left, float top, float right, float bottom, float radiusX, float radiusY, DrawPaint paint);

    void restore();

    void drawLine(long start, long end, DrawPaint paint);

    void drawImage(ImageSource image, DrawPaint paint);

    void flush();

    void drawImageRect(ImageSource image, long srcSize, long dstOffset, long dstSize, DrawPaint paint);

    void drawBoundsPaint(Offset offset, DrawPaint paint);

    void drawRectPaint(float left, float top, float right, float bottom, DrawPaint paint);

    void clipPath(DrawPath path);

    void concatMatrix(float[] matrix);

    void reset();

    /**
     * Passes the flags value 1 to drawRect. That overload takes flags instead of a paint, unlike
     * drawRectPaint.
     */
    static void drawBounds(Painter painter, Offset offset) {
        painter.drawRect(offset.left, offset.top, offset.right, offset.bottom, 1);
    }

    void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, DrawPaint paint);
}
