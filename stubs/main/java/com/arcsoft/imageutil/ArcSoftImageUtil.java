/*
 * A small replacement for ArcSoft's image util, written for this project (the original is not
 * served by any package registry). Only what the SDK calls is here: NV21 buffers, crop, clockwise
 * rotation and conversion to a Bitmap, all in plain Java.
 */
package com.arcsoft.imageutil;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * NV21 image helpers. Every method returns {@link ArcSoftImageUtilError#CODE_SUCCESS} or a
 * non-zero failure code; the destination is left untouched on failure.
 */
public final class ArcSoftImageUtil {
    /** A null, empty or out-of-range argument, or an odd size that NV21 cannot hold. */
    private static final int CODE_INVALID_PARAM = 1;
    /** A format other than NV21. */
    private static final int CODE_UNSUPPORTED_FORMAT = 2;
    /** A buffer shorter than the size it is said to hold. */
    private static final int CODE_BUFFER_TOO_SMALL = 3;
    /** A bitmap that cannot be written (recycled or immutable). */
    private static final int CODE_BAD_BITMAP = 4;

    private ArcSoftImageUtil() {
    }

    /**
     * A buffer for one image of the given size: {@code width * height * 3 / 2} bytes for NV21.
     *
     * @throws IllegalArgumentException for a non-positive size or a format other than NV21
     */
    public static byte[] createImageData(int width, int height, ArcSoftImageFormat format) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("bad image size " + width + "x" + height);
        }
        if (format != ArcSoftImageFormat.NV21) {
            throw new IllegalArgumentException("unsupported format " + format);
        }
        return new byte[nv21Length(width, height)];
    }

    /**
     * Copies the part {@code rect} of the {@code srcWidth x srcHeight} image {@code src} into
     * {@code dst}, which then holds a {@code rect.width() x rect.height()} image. The rect must lie
     * inside the image, with even left, top, width and height.
     */
    public static int cropImage(byte[] src, byte[] dst, int srcWidth, int srcHeight, Rect rect, ArcSoftImageFormat format) {
        if (format != ArcSoftImageFormat.NV21) {
            return CODE_UNSUPPORTED_FORMAT;
        }
        if (src == null || dst == null || rect == null || !evenSize(srcWidth, srcHeight)) {
            return CODE_INVALID_PARAM;
        }
        int cropW = rect.width();
        int cropH = rect.height();
        if (rect.left < 0 || rect.top < 0 || rect.right > srcWidth || rect.bottom > srcHeight
                || !evenSize(cropW, cropH) || (rect.left & 1) != 0 || (rect.top & 1) != 0) {
            return CODE_INVALID_PARAM;
        }
        if (src.length < nv21Length(srcWidth, srcHeight) || dst.length < nv21Length(cropW, cropH)) {
            return CODE_BUFFER_TOO_SMALL;
        }
        // Y plane, one byte per pixel
        for (int row = 0; row < cropH; row++) {
            System.arraycopy(src, (rect.top + row) * srcWidth + rect.left, dst, row * cropW, cropW);
        }
        // V/U plane: one V,U pair per 2x2 pixels, so each chroma row is as wide in bytes as a Y row
        int srcUv = srcWidth * srcHeight;
        int dstUv = cropW * cropH;
        for (int row = 0; row < cropH / 2; row++) {
            System.arraycopy(src, srcUv + (rect.top / 2 + row) * srcWidth + rect.left,
                    dst, dstUv + row * cropW, cropW);
        }
        return ArcSoftImageUtilError.CODE_SUCCESS;
    }

    /**
     * Rotates the {@code width x height} image {@code src} clockwise into {@code dst}. After a
     * quarter turn {@code dst} holds a {@code height x width} image.
     */
    public static int rotateImage(byte[] src, byte[] dst, int width, int height, ArcSoftRotateDegree degree, ArcSoftImageFormat format) {
        if (format != ArcSoftImageFormat.NV21) {
            return CODE_UNSUPPORTED_FORMAT;
        }
        if (src == null || dst == null || degree == null || src == dst || !evenSize(width, height)) {
            return CODE_INVALID_PARAM;
        }
        int length = nv21Length(width, height);
        if (src.length < length || dst.length < length) {
            return CODE_BUFFER_TOO_SMALL;
        }
        int frame = width * height;
        int cw = width / 2;
        int ch = height / 2;
        switch (degree) {
            case DEGREE_90:
                // output is height wide; output (x, y) comes from input (y, height - 1 - x)
                for (int y = 0; y < width; y++) {
                    for (int x = 0; x < height; x++) {
                        dst[y * height + x] = src[(height - 1 - x) * width + y];
                    }
                }
                for (int y = 0; y < cw; y++) {
                    for (int x = 0; x < ch; x++) {
                        int from = frame + ((ch - 1 - x) * cw + y) * 2;
                        int to = frame + (y * ch + x) * 2;
                        dst[to] = src[from];
                        dst[to + 1] = src[from + 1];
                    }
                }
                break;
            case DEGREE_180:
                for (int i = 0; i < frame; i++) {
                    dst[frame - 1 - i] = src[i];
                }
                int pairs = cw * ch;
                for (int i = 0; i < pairs; i++) {
                    int from = frame + i * 2;
                    int to = frame + (pairs - 1 - i) * 2;
                    dst[to] = src[from];
                    dst[to + 1] = src[from + 1];
                }
                break;
            case DEGREE_270:
                // output is height wide; output (x, y) comes from input (width - 1 - y, x)
                for (int y = 0; y < width; y++) {
                    for (int x = 0; x < height; x++) {
                        dst[y * height + x] = src[x * width + (width - 1 - y)];
                    }
                }
                for (int y = 0; y < cw; y++) {
                    for (int x = 0; x < ch; x++) {
                        int from = frame + (x * cw + (cw - 1 - y)) * 2;
                        int to = frame + (y * ch + x) * 2;
                        dst[to] = src[from];
                        dst[to + 1] = src[from + 1];
                    }
                }
                break;
            default:
                return CODE_INVALID_PARAM;
        }
        return ArcSoftImageUtilError.CODE_SUCCESS;
    }

    /**
     * Converts the image {@code data}, of the bitmap's size, to colours (BT.601) and writes them
     * into the mutable {@code bitmap} (RGB_565 or ARGB_8888).
     */
    public static int imageDataToBitmap(byte[] data, Bitmap bitmap, ArcSoftImageFormat format) {
        if (format != ArcSoftImageFormat.NV21) {
            return CODE_UNSUPPORTED_FORMAT;
        }
        if (data == null || bitmap == null) {
            return CODE_INVALID_PARAM;
        }
        if (bitmap.isRecycled() || !bitmap.isMutable()) {
            return CODE_BAD_BITMAP;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (!evenSize(width, height)) {
            return CODE_INVALID_PARAM;
        }
        if (data.length < nv21Length(width, height)) {
            return CODE_BUFFER_TOO_SMALL;
        }
        int frame = width * height;
        int[] argb = new int[frame];
        for (int y = 0; y < height; y++) {
            int uvRow = frame + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = (data[y * width + x] & 0xff) - 16;
                if (luma < 0) {
                    luma = 0;
                }
                int uv = uvRow + (x & ~1);
                int v = (data[uv] & 0xff) - 128;
                int u = (data[uv + 1] & 0xff) - 128;
                int y1192 = 1192 * luma;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[y * width + x] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        return ArcSoftImageUtilError.CODE_SUCCESS;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }

    private static boolean evenSize(int width, int height) {
        return width > 0 && height > 0 && (width & 1) == 0 && (height & 1) == 0;
    }

    private static int nv21Length(int width, int height) {
        return width * height * 3 / 2;
    }
}
