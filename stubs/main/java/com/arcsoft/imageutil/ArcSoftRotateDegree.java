/*
 * A small replacement for ArcSoft's image util, written for this project (the original is not
 * served by any package registry). Only what the SDK calls is here.
 */
package com.arcsoft.imageutil;

/** Clockwise rotations for {@link ArcSoftImageUtil#rotateImage}. */
public enum ArcSoftRotateDegree {
    DEGREE_90,
    DEGREE_180,
    DEGREE_270
}
