package com.smartadserver.android.dashboard.utils.preview;

import android.hardware.Camera;

/**
 * Camera related helpers
 */
public class CameraUtil {

    /**
     * @return true if the device has at least one camera facing away from the screen
     */
    @SuppressWarnings("deprecation")
    public static boolean hasBackFacingCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return true;
            }
        }
        return false;
    }
}
