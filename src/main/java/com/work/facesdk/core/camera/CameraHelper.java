package com.work.facesdk.core.camera;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import java.util.List;

/**
 * Camera1 helper: opens a camera, shows its preview on a {@link TextureView} (or
 * {@link SurfaceView}) and hands every NV21 preview frame to a {@link CameraListener}.
 * <p>
 * The preview and its frame callback start in {@link #start()} without waiting for the view's
 * surface; the surface is attached as soon as it is (or becomes) available. {@link #release()}
 * may be called any number of times.
 */
public class CameraHelper implements Camera.PreviewCallback {
    private Camera mCamera;
    private int mCameraId = -1;
    private int displayOrientation = 0;
    private Camera.Size previewSize;

    private final Point previewViewSize;
    private final int rotation;
    private final Integer specificCameraId;
    private final boolean isMirror;
    private View previewDisplayView;
    private CameraListener cameraListener;

    private SurfaceTexture surfaceTexture;
    private SurfaceHolder surfaceHolder;

    private CameraHelper(Builder builder) {
        this.previewViewSize = builder.previewViewSize;
        this.rotation = builder.rotation;
        this.specificCameraId = builder.specificCameraId;
        this.isMirror = builder.isMirror;
        this.previewDisplayView = builder.previewDisplayView;
        this.cameraListener = builder.cameraListener;
    }

    /**
     * Listens for the preview view's surface. Call once, before {@link #start()}.
     */
    public void init() {
        View view = previewDisplayView;
        if (view instanceof TextureView) {
            TextureView textureView = (TextureView) view;
            textureView.setSurfaceTextureListener(textureListener);
            if (isMirror) {
                textureView.setScaleX(-1f);
            }
            if (textureView.isAvailable()) {
                onSurfaceReady(textureView.getSurfaceTexture(), null);
            }
        } else if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            holder.addCallback(surfaceCallback);
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                onSurfaceReady(null, holder);
            }
        }
    }

    /**
     * Opens the camera (the one asked for, else the front one, else the first), sets it up, starts
     * its preview and frame callback and reports {@link CameraListener#onCameraOpened}. Does
     * nothing while a camera is open. Failures go to {@link CameraListener#onCameraError}.
     */
    public synchronized void start() {
        if (mCamera != null) {
            return;
        }
        Camera camera = null;
        try {
            int count = Camera.getNumberOfCameras();
            if (count <= 0) {
                throw new IllegalStateException("no camera on this device");
            }
            mCameraId = chooseCameraId(count);
            camera = Camera.open(mCameraId);
            if (camera == null) {
                throw new IllegalStateException("camera " + mCameraId + " could not be opened");
            }
            displayOrientation = getCameraOri(mCameraId, rotation);
            camera.setDisplayOrientation(displayOrientation);

            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            previewSize = getBestSupportedSize(parameters.getSupportedPreviewSizes(), previewViewSize, displayOrientation);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
            }
            camera.setParameters(parameters);

            if (surfaceTexture != null) {
                camera.setPreviewTexture(surfaceTexture);
            } else if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
            mCamera = camera;
        } catch (Exception e) {
            if (camera != null) {
                try {
                    camera.setPreviewCallback(null);
                    camera.release();
                } catch (Exception ignored) {
                    // already unusable
                }
            }
            mCamera = null;
            CameraListener listener = cameraListener;
            if (listener != null) {
                listener.onCameraError(e);
            }
            return;
        }
        CameraListener listener = cameraListener;
        if (listener != null) {
            listener.onCameraOpened(mCamera, mCameraId, displayOrientation, isMirror);
        }
    }

    /**
     * Stops the preview and releases the camera, reporting {@link CameraListener#onCameraClosed}.
     * Does nothing when no camera is open.
     */
    public synchronized void stop() {
        Camera camera = mCamera;
        if (camera == null) {
            return;
        }
        mCamera = null;
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (Exception ignored) {
            // the camera may already have failed
        }
        camera.release();
        CameraListener listener = cameraListener;
        if (listener != null) {
            listener.onCameraClosed();
        }
    }

    /**
     * Releases the camera and lets go of the view and the listener. Safe to call again.
     */
    public synchronized void release() {
        stop();
        View view = previewDisplayView;
        if (view instanceof TextureView) {
            TextureView textureView = (TextureView) view;
            if (textureView.getSurfaceTextureListener() == textureListener) {
                textureView.setSurfaceTextureListener(null);
            }
        } else if (view instanceof SurfaceView) {
            ((SurfaceView) view).getHolder().removeCallback(surfaceCallback);
        }
        previewDisplayView = null;
        cameraListener = null;
        surfaceTexture = null;
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
        CameraListener listener = cameraListener;
        if (listener != null && nv21 != null) {
            listener.onPreview(nv21, camera);
        }
    }

    /** Attaches a surface that has become available to the open camera, if any. */
    private synchronized void onSurfaceReady(SurfaceTexture texture, SurfaceHolder holder) {
        surfaceTexture = texture;
        surfaceHolder = holder;
        Camera camera = mCamera;
        if (camera == null) {
            return;
        }
        try {
            // Some devices show nothing when the surface arrives after startPreview; restart it.
            camera.stopPreview();
            if (texture != null) {
                camera.setPreviewTexture(texture);
            } else {
                camera.setPreviewDisplay(holder);
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            CameraListener listener = cameraListener;
            if (listener != null) {
                listener.onCameraError(e);
            }
        }
    }

    private synchronized void onSurfaceGone() {
        surfaceTexture = null;
        surfaceHolder = null;
        stop();
    }

    private int chooseCameraId(int count) {
        if (specificCameraId != null && specificCameraId >= 0 && specificCameraId < count) {
            return specificCameraId;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The clockwise rotation that shows the camera image upright for the given display rotation
     * ({@link Surface#ROTATION_0} …), mirrored for a front camera.
     */
    private static int getCameraOri(int cameraId, int rotation) {
        int degrees;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            case Surface.ROTATION_0:
            default:
                degrees = 0;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * The supported size whose shape is closest to the view's (taking a quarter-turn preview
     * into account), and among equally shaped ones the one whose area is closest to the view's.
     * Without a usable view size, the largest size up to 1920x1080.
     */
    private static Camera.Size getBestSupportedSize(List<Camera.Size> sizes, Point viewSize, int displayOrientation) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        if (viewSize == null || viewSize.x <= 0 || viewSize.y <= 0) {
            Camera.Size best = null;
            for (Camera.Size s : sizes) {
                if ((long) s.width * s.height <= 1920L * 1080L
                        && (best == null || (long) s.width * s.height > (long) best.width * best.height)) {
                    best = s;
                }
            }
            return best != null ? best : sizes.get(0);
        }
        boolean quarterTurn = displayOrientation % 180 != 0;
        // camera sizes are landscape (width >= height) in sensor terms
        float viewW = quarterTurn ? viewSize.y : viewSize.x;
        float viewH = quarterTurn ? viewSize.x : viewSize.y;
        float viewRatio = viewW / viewH;
        double viewArea = (double) viewW * viewH;
        Camera.Size best = null;
        float bestRatioDiff = Float.MAX_VALUE;
        double bestAreaDiff = Double.MAX_VALUE;
        for (Camera.Size s : sizes) {
            if (s.width <= 0 || s.height <= 0) {
                continue;
            }
            float ratioDiff = Math.abs((float) s.width / s.height - viewRatio);
            double areaDiff = Math.abs((double) s.width * s.height - viewArea);
            if (ratioDiff < bestRatioDiff - 0.01f
                    || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01f && areaDiff < bestAreaDiff)) {
                best = s;
                bestRatioDiff = ratioDiff;
                bestAreaDiff = areaDiff;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            onSurfaceReady(surface, null);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            onSurfaceGone();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            onSurfaceReady(null, holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            onSurfaceGone();
        }
    };

    public static final class Builder {
        private Point previewViewSize;
        private int rotation;
        private Integer specificCameraId;
        private boolean isMirror;
        private View previewDisplayView;
        private CameraListener cameraListener;

        public Builder() {
        }

        /** Size of the preview view, used to pick a preview size of the same shape. */
        public Builder previewViewSize(Point val) {
            previewViewSize = val;
            return this;
        }

        /** The display rotation, {@link Surface#ROTATION_0} … {@link Surface#ROTATION_270}. */
        public Builder rotation(int val) {
            rotation = val;
            return this;
        }

        /** Camera to open; null or an id that does not exist means the front camera. */
        public Builder specificCameraId(Integer val) {
            specificCameraId = val;
            return this;
        }

        public Builder isMirror(boolean val) {
            isMirror = val;
            return this;
        }

        /** A {@link TextureView} or {@link SurfaceView} to show the preview on. */
        public Builder previewOn(View val) {
            previewDisplayView = val;
            return this;
        }

        public Builder cameraListener(CameraListener val) {
            cameraListener = val;
            return this;
        }

        public CameraHelper build() {
            return new CameraHelper(this);
        }
    }
}
