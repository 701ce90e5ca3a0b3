/*
 * A small replacement for ArcSoft's image util, written for this project (the original is not
 * served by any package registry). Only what the SDK calls is here.
 */
package com.arcsoft.imageutil;

/** Pixel formats of image data. */
public enum ArcSoftImageFormat {
    /** YUV 4:2:0, a full-size Y plane followed by interleaved V/U samples (Android's camera format). */
    NV21
}
