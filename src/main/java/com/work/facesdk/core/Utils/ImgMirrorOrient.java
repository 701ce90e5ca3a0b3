/*
 * Lists two mirror directions, each with a flag that is true only for horizontal flipping.
 */
package com.work.facesdk.core.Utils;

/**
 * 图像镜像方向
 */

public enum ImgMirrorOrient {

    HORIZONTAL(true),       //水平翻转

    VERTICAL(false),      //垂直翻转

    ;


    boolean horizontal;

    ImgMirrorOrient(boolean horizontal) {
        this.horizontal = horizontal;
    }
}
