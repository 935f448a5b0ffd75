/*
 * Callback that takes a long, reads the current target from colorArgbRef, and hands it to
 * MutableStateFactory.animateFrame with the captured sample size, bitmap, source rectangle and
 * frame callback.
 */
package unnamed;

public final class LongStateCallback implements Function1 {
    public final ValueRef colorArgbRef;
    public final float sampleSize;
    public final FrameBitmap bitmap;
    public final FrameRect srcRect;
    public final Function1 onFrame;

    @Override
    public final Object invoke(Object obj) {
        long p = (Long) obj;
        Object target = this.colorArgbRef.value;
        // Throws NullPointerException if the reference is empty, before animateFrame runs. The
        // value is read again on every call, so later updates to the reference are seen.
        target.getClass();
        MutableStateFactory.animateFrame((FrameTarget) target, p, this.sampleSize, this.bitmap, this.srcRect, this.onFrame);
        return Unit.INSTANCE;
    }

    public LongStateCallback(ValueRef colorArgbRef, float sampleSize, FrameBitmap bitmap, FrameRect srcRect, Function1 onFrame) {
        this.colorArgbRef = colorArgbRef;
        this.sampleSize = sampleSize;
        this.bitmap = bitmap;
        this.srcRect = srcRect;
        this.onFrame = onFrame;
    }
}
