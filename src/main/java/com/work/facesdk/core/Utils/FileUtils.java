package com.work.facesdk.core.Utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 判断文件夹是否存在，不存在则创建
     *
     * @return true when the folder exists (after creating it if it was missing)
     */
    public static boolean fileIsExist(String dirPath) {
        if (dirPath == null || dirPath.isEmpty()) {
            return false;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.exists() && dir.isDirectory();
    }
}
