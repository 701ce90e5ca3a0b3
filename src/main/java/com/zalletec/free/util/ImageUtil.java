package com.zalletec.free.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where taken pictures go.
 */
public final class ImageUtil {

    private static final String CACHE_NAME = "cp_picture.jpg";

    private ImageUtil() {
    }

    /**
     * A file to write a picture to; never null. With {@code isFile} the picture is kept: a new file
     * in the app's pictures folder (external files, else internal files). Otherwise the picture is
     * only passed on: one cache file, overwritten by the next picture.
     */
    public static File getSaveFile(Context context, boolean isFile) {
        if (!isFile) {
            return new File(context.getCacheDir(), CACHE_NAME);
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "IMG_" + stamp + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, "IMG_" + stamp + "_" + i + ".jpg");
        }
        return file;
    }
}
