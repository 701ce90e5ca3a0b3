/*
 * Lists three clockwise rotations, each keeping its angle in degrees in a package-visible field.
 */
package com.work.facesdk.core.Utils;

/**
 * 图像旋转角度
 */

public enum ImgRotateDegree {

    DEGREE_90(90),      //图像顺时针旋转90度

    DEGREE_180(180),    //图像顺时针旋转180度

    DEGREE_270(270);    //图像顺时针旋转270度

    int degree;

    ImgRotateDegree(int degree) {
        this.degree = degree;
    }
}
