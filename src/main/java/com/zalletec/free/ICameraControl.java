package com.zalletec.free;

import android.hardware.Camera;

/**
 * What a camera component may ask of the camera behind its {@link CameraView}.
 */
public interface ICameraControl {

    /**
     * Gets every preview frame while the preview runs.
     */
    interface OnDetectPictureCallback {
        /**
         * @param data          the frame, NV21, of the size in {@link #geCameraParameters()}
         * @param previewFormat its {@link android.graphics.ImageFormat}, {@code ImageFormat.NV21}
         * @return free for the receiver's use; the camera ignores it
         */
        int onDetect(byte[] data, int previewFormat);
    }

    /**
     * Installs the frame receiver; null removes it. There is one receiver at a time.
     */
    void setDetectCallback(OnDetectPictureCallback callback);

    /**
     * Picks the preview size again for the current camera and view, and applies it (after a switch
     * of camera).
     */
    void reSetPreviewSize();

    /**
     * The parameters in force on the open camera (preview size among them); null before the first
     * camera was opened.
     */
    Camera.Parameters geCameraParameters();

    /**
     * The id of the camera in use (the one {@code Camera.getCameraInfo} knows), -1 when there is none.
     */
    int getCameraId();

    /**
     * Sets the zoom step, 0 (none) up to the camera's maximum; out-of-range values are clamped.
     */
    void setZoom(int zoom);

    /**
     * Focuses once.
     */
    void autoFocus();

    /**
     * Keeps focusing until {@link #cancelAutoFocus()}.
     */
    void satrtAutoFocus();

    /**
     * Stops focusing.
     */
    void cancelAutoFocus();
}
