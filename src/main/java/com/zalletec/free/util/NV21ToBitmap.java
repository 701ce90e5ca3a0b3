package com.zalletec.free.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Turns an NV21 camera frame into an ARGB bitmap, in plain Java (BT.601, video range).
 */
public class NV21ToBitmap {

    public NV21ToBitmap(Context context) {
        // no native helper is used; the context is not needed
    }

    /**
     * @param nv21   the frame: {@code width * height} luma bytes, then interleaved V,U at half size
     * @param width  its width in pixels
     * @param height its height in pixels
     * @return an ARGB_8888 bitmap of {@code width} x {@code height}
     * @throws IllegalArgumentException when the data is too short for the size
     */
    public Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        if (nv21 == null || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("no frame or no size");
        }
        int frameSize = width * height;
        int chromaStride = (width + 1) / 2 * 2;
        int needed = frameSize + chromaStride * ((height + 1) / 2);
        if (nv21.length < needed) {
            throw new IllegalArgumentException("NV21 frame of " + nv21.length + " bytes, "
                    + width + "x" + height + " needs " + needed);
        }
        int[] argb = new int[frameSize];
        for (int row = 0, yp = 0; row < height; row++) {
            int uvp = frameSize + (row >> 1) * chromaStride;
            int u = 0;
            int v = 0;
            for (int col = 0; col < width; col++, yp++) {
                int y = (nv21[yp] & 0xff) - 16;
                if (y < 0) {
                    y = 0;
                }
                if ((col & 1) == 0) {
                    v = (nv21[uvp++] & 0xff) - 128;
                    u = (nv21[uvp++] & 0xff) - 128;
                }
                // fixed point, coefficients times 1024
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 262143);
    }
}
