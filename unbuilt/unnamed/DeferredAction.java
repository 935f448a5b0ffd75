/*
 * Error listener that rebuilds a use case's session when a session error arrives, with the work
 * chosen by kind. Kind 0 handles a capture use case with a CaptureTracker argument; anything else
 * handles a preview use case with a Size argument. Both paths build a fresh session configuration,
 * pass it to updateSessionConfig as a one-element list, then call notifyReset.
 */
package unnamed;

import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public final class DeferredAction implements ErrorListener {
    public final int kind;
    public final UseCaseBase useCase;
    public final Object argument;

    public DeferredAction(UseCaseBase useCase, Object argument, int kind) {
        this.kind = kind;
        this.useCase = useCase;
        this.argument = argument;
    }

    @Override
    public final void onError(SessionErrorInfo error) {
        int i = this.kind;
        Object obj = this.argument;
        UseCaseBase base = this.useCase;
        switch (i) {
            case 0:
                CaptureUseCase capture = (CaptureUseCase) base;
                CaptureTracker tracker = (CaptureTracker) obj;
                // Nothing happens unless a camera is attached; otherwise the error is dropped.
                if (capture.getAttachedCamera() != null) {
                    MainThreadCheck.verify();
                    // The registration and the deferred surface are each set to null after
                    // closing, so a later error does not close them again.
                    ErrorRegistration registration = capture.errorRegistration;
                    if (registration != null) {
                        registration.close();
                        capture.errorRegistration = null;
                    }
                    DeferredSurface surface = capture.deferredSurface;
                    if (surface != null) {
                        surface.close();
                        capture.deferredSurface = null;
                    }
                    tracker.reset();
                    capture.clearPipeline();
                    Object[] objArr = new Object[1];
                    CaptureConfig config = (CaptureConfig) capture.currentConfig;
                    StreamSpec spec = capture.attachedSpec;
                    // Throws NullPointerException if no stream spec is attached, before any new
                    // pipeline is created.
                    spec.getClass();
                    // The new builder is stored in sessionBuilder before build runs on it.
                    objArr[0] = (capture.sessionBuilder = capture.createPipeline(config, spec)).build();
                    ArrayList arrayList = new ArrayList<>(1);
                    Object obj2 = objArr[0];
                    Objects.requireNonNull(obj2);
                    arrayList.add(obj2);
                    capture.updateSessionConfig(Collections.unmodifiableList(arrayList));
                    capture.notifyReset();
                }
                break;
            default:
                PreviewUseCase preview = (PreviewUseCase) base;
                Size size = (Size) obj;
                // error is only checked for null. This branch always rebuilds the preview at the
                // stored size.
                error.getClass();
                preview.updateSessionConfig(ListUtils.listOf(preview.createSessionBuilder(size).build()));
                preview.notifyReset();
                break;
        }
    }
}
