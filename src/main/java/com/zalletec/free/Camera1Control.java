package com.zalletec.free;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link ICameraControl} on {@link android.hardware.Camera}. The camera is opened, driven and
 * called back on the main thread. Preview frames arrive through
 * {@link Camera#setPreviewCallbackWithBuffer}; the preview starts without waiting for the view's
 * surface, which is attached when it becomes available.
 */
public class Camera1Control implements ICameraControl {

    private static final String TAG = "Camera1Control";

    /** Largest preview picked: every frame is turned into a bitmap by the frame listeners. */
    private static final int PREVIEW_MAX_LONG = 1280;
    private static final int PREVIEW_MAX_SHORT = 960;
    /** Pictures are taken at the smallest size whose long side reaches this, if there is one. */
    private static final int PICTURE_MIN_LONG = 1920;
    /** Period of the focus loop for cameras without a continuous focus mode. */
    private static final long FOCUS_INTERVAL_MS = 2000;
    private static final int PREVIEW_BUFFERS = 2;

    /** Gets a taken picture. */
    interface PictureListener {
        /**
         * @param jpeg  what the camera delivered, possibly empty
         * @param nv21  the last preview frame (NV21, {@code width} x {@code height}), or null
         */
        void onPicture(byte[] jpeg, byte[] nv21, int width, int height);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean back = true;
    private Camera camera;
    private int cameraId = -1;
    /** The camera's info as read when it was opened (facing, sensor orientation). */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /** Each camera's info as first read: it does not change while the app runs. */
    private final Map<Integer, Camera.CameraInfo> infos = new HashMap<>();
    private Camera.Parameters parameters;
    private int previewWidth;
    private int previewHeight;
    private boolean previewing;
    private boolean takingPicture;

    private SurfaceTexture surfaceTexture;
    private boolean textureAttached;
    private int viewWidth;
    private int viewHeight;

    private OnDetectPictureCallback detectCallback;
    private byte[] lastFrame;
    private int lastFrameWidth;
    private int lastFrameHeight;

    /** null: leave the camera's flash mode alone. */
    private Boolean flashOn;
    /** -1: leave the camera's zoom alone. */
    private int zoom = -1;
    /** Focusing continuously was asked for (kept across a change of camera). */
    private boolean keepFocusing;
    /** The camera has no continuous focus mode: {@link #focusLoop} focuses again and again. */
    private boolean focusLooping;

    public Camera1Control(Context context) {
        this.context = context;
    }

    // ------------------------------------------------------------------ opening and closing

    /**
     * Opens the camera of the chosen facing and starts its preview; nothing happens when it is
     * already open or when it cannot be opened (no camera, no permission).
     */
    public void start() {
        if (camera != null) {
            if (!previewing) {
                startPreview();
            }
            return;
        }
        int id = findCamera(back);
        if (id < 0) {
            Log.w(TAG, "no camera");
            return;
        }
        Camera opened;
        try {
            opened = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open camera " + id, e);
            return;
        }
        if (opened == null) {
            return;
        }
        camera = opened;
        cameraId = id;
        Camera.CameraInfo info = infos.get(id);
        if (info == null) {
            info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            infos.put(id, info);
        }
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
        configure();
        applyDisplayOrientation();
        if (surfaceTexture != null) {
            attachTexture();
        }
        startPreview();
        if (keepFocusing) {
            startFocusing();
        }
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void stop() {
        handler.removeCallbacks(focusLoop);
        focusLooping = false;
        Camera c = camera;
        if (c == null) {
            return;
        }
        camera = null;
        previewing = false;
        textureAttached = false;
        takingPicture = false;
        lastFrame = null;
        try {
            c.setPreviewCallbackWithBuffer(null);
            c.stopPreview();
        } catch (RuntimeException e) {
            Log.w(TAG, "stopPreview", e);
        }
        c.release();
    }

    /**
     * Chooses the back (true) or the front camera. An open camera is replaced at once, which drops
     * the detect callback and the zoom.
     */
    public void setBack(boolean back) {
        if (this.back == back) {
            return;
        }
        this.back = back;
        if (camera != null) {
            detectCallback = null;
            zoom = -1;
            stop();
            start();
        }
    }

    public boolean isBack() {
        return back;
    }

    /** The open camera, or null. */
    public Camera getCamera() {
        return camera;
    }

    private static int findCamera(boolean back) {
        int wanted = back ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        // no camera of that facing: any camera rather than none
        return count > 0 ? 0 : -1;
    }

    // ------------------------------------------------------------------ parameters

    private void configure() {
        Camera.Parameters p = camera.getParameters();
        choosePreviewSize(p);
        List<Integer> formats = p.getSupportedPreviewFormats();
        if (formats != null && formats.contains(ImageFormat.NV21)) {
            p.setPreviewFormat(ImageFormat.NV21);
        }
        List<Integer> pictureFormats = p.getSupportedPictureFormats();
        if (pictureFormats != null && pictureFormats.contains(ImageFormat.JPEG)) {
            p.setPictureFormat(ImageFormat.JPEG);
        }
        applyFlash(p);
        applyZoom(p);
        apply(p);
    }

    /** Sets the parameters on the camera and rereads what is in force. */
    private void apply(Camera.Parameters p) {
        try {
            camera.setParameters(p);
        } catch (RuntimeException e) {
            Log.w(TAG, "setParameters refused", e);
        }
        parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        if (size != null) {
            previewWidth = size.width;
            previewHeight = size.height;
        }
    }

    /** Preview: the size nearest the view's shape, as large as allowed; picture: the same shape. */
    private void choosePreviewSize(Camera.Parameters p) {
        int vw = viewWidth;
        int vh = viewHeight;
        if (vw <= 0 || vh <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            vw = dm.widthPixels;
            vh = dm.heightPixels;
        }
        float target = vw > 0 && vh > 0 ? (float) Math.max(vw, vh) / Math.min(vw, vh) : 4f / 3f;
        Camera.Size preview = pick(p.getSupportedPreviewSizes(), target, PREVIEW_MAX_LONG, PREVIEW_MAX_SHORT);
        if (preview != null) {
            p.setPreviewSize(preview.width, preview.height);
        }
        Camera.Size current = p.getPreviewSize();
        if (current == null) {
            return;
        }
        float ratio = (float) Math.max(current.width, current.height) / Math.min(current.width, current.height);
        Camera.Size picture = pickPicture(p.getSupportedPictureSizes(), ratio);
        if (picture != null) {
            p.setPictureSize(picture.width, picture.height);
        }
    }

    private static float ratio(Camera.Size s) {
        return (float) Math.max(s.width, s.height) / Math.max(1, Math.min(s.width, s.height));
    }

    /** Among the sizes within the bounds: the nearest shape, and among those the largest. */
    private static Camera.Size pick(List<Camera.Size> sizes, float target, int maxLong, int maxShort) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size s : sizes) {
            if (Math.max(s.width, s.height) <= maxLong && Math.min(s.width, s.height) <= maxShort) {
                bestDiff = Math.min(bestDiff, Math.abs(ratio(s) - target));
            }
        }
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            boolean fits = Math.max(s.width, s.height) <= maxLong && Math.min(s.width, s.height) <= maxShort;
            if (fits && Math.abs(ratio(s) - target) <= bestDiff + 0.05f
                    && (best == null || s.width * s.height > best.width * best.height)) {
                best = s;
            }
        }
        if (best == null) {
            // nothing within the bounds: the smallest there is
            for (Camera.Size s : sizes) {
                if (best == null || s.width * s.height < best.width * best.height) {
                    best = s;
                }
            }
        }
        return best;
    }

    private static Camera.Size pickPicture(List<Camera.Size> sizes, float ratio) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        boolean anySameShape = false;
        for (Camera.Size s : sizes) {
            anySameShape |= Math.abs(ratio(s) - ratio) <= 0.05f;
        }
        Camera.Size enough = null;
        Camera.Size largest = null;
        for (Camera.Size s : sizes) {
            if (anySameShape && Math.abs(ratio(s) - ratio) > 0.05f) {
                continue;
            }
            int area = s.width * s.height;
            if (largest == null || area > largest.width * largest.height) {
                largest = s;
            }
            if (Math.max(s.width, s.height) >= PICTURE_MIN_LONG
                    && (enough == null || area < enough.width * enough.height)) {
                enough = s;
            }
        }
        return enough != null ? enough : largest;
    }

    @Override
    public void reSetPreviewSize() {
        if (camera == null || takingPicture) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.w(TAG, "stopPreview", e);
        }
        previewing = false;
        Camera.Parameters p = camera.getParameters();
        choosePreviewSize(p);
        apply(p);
        applyDisplayOrientation();
        startPreview();
    }

    @Override
    public Camera.Parameters geCameraParameters() {
        return parameters;
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    /** Whether the camera in use faces the user. */
    public boolean isFront() {
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** The size of the preview frames. */
    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    // ------------------------------------------------------------------ orientation

    private int displayRotationDegrees() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null || wm.getDefaultDisplay() == null) {
            return 0;
        }
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Clockwise rotation that shows the preview upright on the screen. */
    public int displayOrientation() {
        int degrees = displayRotationDegrees();
        if (isFront()) {
            return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        }
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    /** Clockwise rotation that turns a picture (or a frame) of the camera upright. */
    public int pictureOrientation() {
        int degrees = displayRotationDegrees();
        if (isFront()) {
            return (cameraInfo.orientation + degrees) % 360;
        }
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    private void applyDisplayOrientation() {
        try {
            camera.setDisplayOrientation(displayOrientation());
        } catch (RuntimeException e) {
            Log.w(TAG, "setDisplayOrientation", e);
        }
    }

    // ------------------------------------------------------------------ preview and surface

    private void startPreview() {
        camera.setPreviewCallbackWithBuffer(null);
        camera.setPreviewCallbackWithBuffer(previewCallback);
        int size = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        if (size > 0) {
            for (int i = 0; i < PREVIEW_BUFFERS; i++) {
                camera.addCallbackBuffer(new byte[size]);
            }
        }
        try {
            camera.startPreview();
            previewing = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (data == null || cam != camera) {
                return;
            }
            if (lastFrame == null || lastFrame.length != data.length) {
                lastFrame = new byte[data.length];
            }
            System.arraycopy(data, 0, lastFrame, 0, data.length);
            lastFrameWidth = previewWidth;
            lastFrameHeight = previewHeight;
            OnDetectPictureCallback callback = detectCallback;
            if (callback != null) {
                try {
                    callback.onDetect(data, ImageFormat.NV21);
                } catch (RuntimeException e) {
                    Log.e(TAG, "frame receiver failed", e);
                }
            }
            if (cam == camera) {
                cam.addCallbackBuffer(data);
            }
        }
    };

    /**
     * The view's surface became available (or went, with null). The preview may already run
     * without it: it is attached then.
     */
    public void setSurfaceTexture(SurfaceTexture texture) {
        surfaceTexture = texture;
        if (camera == null) {
            return;
        }
        if (texture != null) {
            attachTexture();
        } else if (textureAttached) {
            try {
                camera.stopPreview();
                camera.setPreviewTexture(null);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "setPreviewTexture(null)", e);
            }
            textureAttached = false;
            previewing = false;
            startPreview();
        }
    }

    private void attachTexture() {
        if (textureAttached) {
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            textureAttached = true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "setPreviewTexture", e);
        }
    }

    /** The size of the view showing the preview; the preview size is picked to match its shape. */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void setDetectCallback(OnDetectPictureCallback callback) {
        detectCallback = callback;
    }

    /** A copy of the last preview frame (NV21), or null when none came since the camera opened. */
    public byte[] getLastFrame() {
        return lastFrame == null ? null : lastFrame.clone();
    }

    public int getLastFrameWidth() {
        return lastFrameWidth;
    }

    public int getLastFrameHeight() {
        return lastFrameHeight;
    }

    // ------------------------------------------------------------------ picture

    /**
     * Takes a picture with the 3-argument {@link Camera#takePicture}; the listener gets the JPEG
     * and the last preview frame (for when the JPEG is empty), and the preview runs again.
     *
     * @return false when no camera is open or a picture is being taken (the listener is not called)
     */
    boolean takePicture(final PictureListener listener) {
        if (camera == null || takingPicture) {
            return false;
        }
        takingPicture = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] jpeg, Camera cam) {
                    takingPicture = false;
                    byte[] frame = lastFrame == null ? null : lastFrame.clone();
                    int w = lastFrameWidth;
                    int h = lastFrameHeight;
                    if (cam == camera) {
                        // the preview stops with a capture
                        previewing = false;
                        startPreview();
                    }
                    listener.onPicture(jpeg, frame, w, h);
                }
            });
        } catch (RuntimeException e) {
            takingPicture = false;
            Log.e(TAG, "takePicture", e);
            listener.onPicture(null, getLastFrame(), lastFrameWidth, lastFrameHeight);
        }
        return true;
    }

    // ------------------------------------------------------------------ flash and zoom

    /** Torch on (the flash mode "on" when the camera has no torch) or off. */
    public void setFlash(boolean on) {
        flashOn = on;
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            applyFlash(p);
            apply(p);
        }
    }

    private void applyFlash(Camera.Parameters p) {
        if (flashOn == null) {
            return;
        }
        List<String> modes = p.getSupportedFlashModes();
        if (modes == null) {
            return;
        }
        if (flashOn) {
            if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            }
        } else if (modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    @Override
    public void setZoom(int zoom) {
        this.zoom = Math.max(0, zoom);
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            applyZoom(p);
            apply(p);
        }
    }

    private void applyZoom(Camera.Parameters p) {
        if (zoom < 0 || !p.isZoomSupported()) {
            return;
        }
        p.setZoom(Math.min(zoom, p.getMaxZoom()));
    }

    // ------------------------------------------------------------------ focus

    private final Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            if (focusLooping && cam == camera) {
                handler.removeCallbacks(focusLoop);
                handler.postDelayed(focusLoop, FOCUS_INTERVAL_MS);
            }
        }
    };

    private final Runnable focusLoop = new Runnable() {
        @Override
        public void run() {
            if (camera != null && focusLooping) {
                focusOnce();
            }
        }
    };

    private void focusOnce() {
        try {
            camera.cancelAutoFocus();
            camera.autoFocus(focusCallback);
        } catch (RuntimeException e) {
            Log.w(TAG, "autoFocus", e);
        }
    }

    @Override
    public void autoFocus() {
        if (camera == null || !previewing) {
            return;
        }
        focusOnce();
    }

    @Override
    public void satrtAutoFocus() {
        keepFocusing = true;
        if (camera != null) {
            startFocusing();
        }
    }

    private void startFocusing() {
        Camera.Parameters p = camera.getParameters();
        List<String> modes = p.getSupportedFocusModes();
        String continuous = null;
        if (modes != null) {
            if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                continuous = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            } else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                continuous = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            }
        }
        if (continuous != null) {
            focusLooping = false;
            handler.removeCallbacks(focusLoop);
            p.setFocusMode(continuous);
            apply(p);
            try {
                // leaves a lock from an earlier autoFocus(), so the continuous mode runs
                camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                Log.w(TAG, "cancelAutoFocus", e);
            }
        } else {
            focusLooping = true;
            handler.removeCallbacks(focusLoop);
            if (previewing) {
                focusOnce();
            } else {
                handler.post(focusLoop);
            }
        }
    }

    @Override
    public void cancelAutoFocus() {
        keepFocusing = false;
        focusLooping = false;
        handler.removeCallbacks(focusLoop);
        if (camera == null) {
            return;
        }
        try {
            camera.cancelAutoFocus();
        } catch (RuntimeException e) {
            Log.w(TAG, "cancelAutoFocus", e);
        }
        Camera.Parameters p = camera.getParameters();
        String mode = p.getFocusMode();
        List<String> modes = p.getSupportedFocusModes();
        if (mode != null && mode.startsWith("continuous") && modes != null
                && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            apply(p);
        }
    }
}
