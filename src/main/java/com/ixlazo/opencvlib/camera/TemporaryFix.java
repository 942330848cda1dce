package com.ixlazo.opencvlib.camera;

import android.hardware.Camera;

import java.util.List;

public class TemporaryFix {
    /**
     * Returns the index of the first back-facing camera, or -1 when no camera faces back.
     */
    private static int findBackFacingCameraID() {
        int cameraId = -1;
        // Search for the back facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * True only if the camera found above reports at least one preview size whose width equals its
     * height. The camera is opened only to read its parameters and is released at once.
     */
    public static boolean supportedSquarePreview() {
        int id = findBackFacingCameraID();
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        final List<Camera.Size> cameraSizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : cameraSizes) {
            if (size.width == size.height) {
                return true;
            }
        }
        return false;
    }

}
