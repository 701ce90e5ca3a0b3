package com.work.facesdk.core.camera;

import android.hardware.Camera;

/**
 * Events of a {@link CameraHelper}.
 */
public interface CameraListener {
    /**
     * The camera is open and its preview is set up.
     *
     * @param camera             the opened camera
     * @param cameraId           its id
     * @param displayOrientation the clockwise rotation applied to the preview, in degrees
     * @param isMirror           whether the preview is shown mirrored
     */
    void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror);

    /** One preview frame, NV21. */
    void onPreview(byte[] nv21, Camera camera);

    /** The camera has been released. */
    void onCameraClosed();

    /** Opening or configuring the camera failed. */
    void onCameraError(Exception e);

    /** The preview orientation changed. */
    void onCameraConfigurationChanged(int cameraID, int displayOrientation);
}
