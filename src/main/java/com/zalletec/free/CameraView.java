package com.zalletec.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.zalletec.free.util.NV21ToBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera preview: a {@link FrameLayout} holding a {@link TextureView} that shows the preview of
 * an {@link android.hardware.Camera} (see {@link Camera1Control}). Making the view does no camera
 * work; {@link #start()} opens the camera.
 */
public class CameraView extends FrameLayout {

    private static final String TAG = "CameraView";

    /** Gets the picture once its file is written. */
    public interface OnTakePictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    /**
     * Clockwise rotation, in degrees, given to taken pictures instead of the one that turns them
     * upright; negative (the default): upright.
     */
    public int imgOrientaion = -1;

    private final TextureView textureView;
    private final Camera1Control cameraControl;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraControl = new Camera1Control(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                cameraControl.setSurfaceTexture(surface);
                updateTransform();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                updateTransform();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                cameraControl.setSurfaceTexture(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Opens the camera (if it is not open) and runs the preview. */
    public void start() {
        cameraControl.start();
        updateTransform();
    }

    /** Stops the preview and releases the camera. */
    public void stop() {
        cameraControl.stop();
    }

    public ICameraControl getCameraControl() {
        return cameraControl;
    }

    /** Back camera (true or null) or front camera; an open camera is replaced at once. */
    public void setIsBack(Boolean isBack) {
        cameraControl.setBack(isBack == null || isBack);
        updateTransform();
    }

    /** Torch on or off. */
    public void setFlashMode(Boolean on) {
        cameraControl.setFlash(Boolean.TRUE.equals(on));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cameraControl.setViewSize(w, h);
        updateTransform();
    }

    /** Scales the preview so it fills the view without being stretched (the middle is shown). */
    private void updateTransform() {
        int vw = getWidth();
        int vh = getHeight();
        int pw = cameraControl.getPreviewWidth();
        int ph = cameraControl.getPreviewHeight();
        if (vw <= 0 || vh <= 0 || pw <= 0 || ph <= 0) {
            return;
        }
        if (cameraControl.displayOrientation() % 180 != 0) {
            int t = pw;
            pw = ph;
            ph = t;
        }
        float scale = Math.max((float) vw / pw, (float) vh / ph);
        Matrix m = new Matrix();
        m.setScale(pw * scale / vw, ph * scale / vh, vw / 2f, vh / 2f);
        textureView.setTransform(m);
    }

    /**
     * Turns a camera picture upright and cuts it to size.
     *
     * @param bitmap      the picture as the camera delivered it
     * @param orientation clockwise rotation to apply, in degrees (rounded to a quarter turn)
     * @param width       largest width of the result; pictures wider are scaled down, keeping their
     *                    shape; 0 or less: no scaling
     * @param crop        {@code [x, y, width, height]} of the part to keep, in percent of the rotated
     *                    picture; empty (or null): all of it
     * @return the result (the bitmap itself when nothing was to be done), or null for a null bitmap
     */
    public Bitmap rotateCropScale(Bitmap bitmap, int orientation, int width, JSONArray crop) {
        if (bitmap == null) {
            return null;
        }
        int degrees = (((Math.round(orientation / 90f) * 90) % 360) + 360) % 360;
        Bitmap rotated = bitmap;
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        Bitmap cropped = rotated;
        Rect r = cropRect(rotated.getWidth(), rotated.getHeight(), crop);
        if (r != null) {
            cropped = Bitmap.createBitmap(rotated, r.left, r.top, r.width(), r.height());
            if (rotated != bitmap && rotated != cropped) {
                rotated.recycle();
            }
        }
        Bitmap result = cropped;
        if (width > 0 && width < cropped.getWidth()) {
            int height = Math.max(1, Math.round(cropped.getHeight() * (float) width / cropped.getWidth()));
            result = Bitmap.createScaledBitmap(cropped, width, height, true);
            if (cropped != bitmap && cropped != result) {
                cropped.recycle();
            }
        }
        return result;
    }

    /** The crop rectangle in pixels, or null for the whole picture. */
    private static Rect cropRect(int w, int h, JSONArray crop) {
        if (crop == null || crop.isEmpty()) {
            return null;
        }
        if (crop.size() < 4) {
            Log.w(TAG, "crop needs [x, y, width, height] in percent, ignored: " + crop);
            return null;
        }
        float x = crop.getFloatValue(0) / 100f;
        float y = crop.getFloatValue(1) / 100f;
        float cw = crop.getFloatValue(2) / 100f;
        float ch = crop.getFloatValue(3) / 100f;
        int left = clamp(Math.round(x * w), 0, w - 1);
        int top = clamp(Math.round(y * h), 0, h - 1);
        int right = clamp(Math.round((x + cw) * w), left + 1, w);
        int bottom = clamp(Math.round((y + ch) * h), top + 1, h);
        if (left == 0 && top == 0 && right == w && bottom == h) {
            return null;
        }
        return new Rect(left, top, right, bottom);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Takes a picture, turns it upright (or by {@link #imgOrientaion}), crops and scales it with
     * {@link #rotateCropScale}, and writes it as a JPEG to the file; the callback comes once the file is
     * closed. When the camera hands an empty JPEG, the last preview frame is the picture. Without an
     * open camera nor a frame, nothing is taken and the callback does not come.
     *
     * @param width   largest width of the picture, 0: as taken
     * @param quality JPEG quality, 0-100
     */
    public void takePicture(final int width, final int quality, final File file, final JSONArray crop,
                            final OnTakePictureCallback callback) {
        final int orientation = imgOrientaion >= 0 ? imgOrientaion : cameraControl.pictureOrientation();
        Camera1Control.PictureListener listener = new Camera1Control.PictureListener() {
            @Override
            public void onPicture(byte[] jpeg, byte[] nv21, int frameWidth, int frameHeight) {
                Bitmap picture = decodeJpeg(jpeg, orientation, width, crop);
                if (picture == null && nv21 != null && frameWidth > 0 && frameHeight > 0) {
                    picture = new NV21ToBitmap(getContext()).nv21ToBitmap(nv21, frameWidth, frameHeight);
                }
                if (picture == null) {
                    Log.w(TAG, "no picture: the camera gave none and no preview frame came");
                    return;
                }
                Bitmap result = rotateCropScale(picture, orientation, width, crop);
                if (result != picture) {
                    picture.recycle();
                }
                if (!write(result, quality, file)) {
                    return;
                }
                if (callback != null) {
                    callback.onPictureTaken(result);
                }
            }
        };
        if (!cameraControl.takePicture(listener)) {
            byte[] frame = cameraControl.getLastFrame();
            if (frame != null) {
                listener.onPicture(null, frame, cameraControl.getLastFrameWidth(), cameraControl.getLastFrameHeight());
            } else {
                Log.w(TAG, "takePicture: the camera is not running");
            }
        }
    }

    /** The JPEG as a bitmap, subsampled when it is far wider than needed; null if it is empty. */
    private static Bitmap decodeJpeg(byte[] jpeg, int orientation, int width, JSONArray crop) {
        if (jpeg == null || jpeg.length == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (width > 0 && (crop == null || crop.isEmpty())) {
            int uprightWidth = (Math.round(orientation / 90f) % 2 == 0) ? bounds.outWidth : bounds.outHeight;
            while (uprightWidth / (sample * 2) >= width) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    private static boolean write(Bitmap bitmap, int quality, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot make " + dir);
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), out)) {
                Log.e(TAG, "cannot encode the picture");
                return false;
            }
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            return false;
        }
        return true;
    }
}
