/*
 * Copies the camera's low-light boost state into LowLightController from each capture result. It
 * acts only on API 35 and later, and only while the controller's supported value is non-null and
 * the controller is enabled.
 */
package unnamed;

import android.hardware.camera2.CaptureResult;
import android.os.Build;

public final class LowLightBoostListener implements CaptureListener {
    public final LowLightController owner;

    public LowLightBoostListener(LowLightController owner) {
        this.owner = owner;
    }

    @Override
    public void onCaptureResult(CaptureSession captureSession, long timestamp, CaptureResultHolder result) {
        if (Build.VERSION.SDK_INT >= 35) {
            LowLightController lowLightController = this.owner;
            if (lowLightController.supported != null && lowLightController.enabled) {
                CaptureResultData captureResult = (CaptureResultData) result.payload;
                CaptureResult.Key<Integer> key = CaptureResult.CONTROL_LOW_LIGHT_BOOST_STATE;
                Integer stateI = (Integer) captureResult.result.get(key);
                if (stateI != null) {
                    int state = stateI.intValue();
                    // State 1 (active) maps to 1 and any other state maps to 0. The current mode
                    // is passed back unchanged, and a result without the key changes nothing.
                    lowLightController.setMode(lowLightController.mode, state != 1 ? 0 : 1);
                }
            }
        }
    }
}
