/*
 * A small replacement for ArcSoft's image util, written for this project (the original is not
 * served by any package registry). Only what the SDK calls is here.
 */
package com.arcsoft.imageutil;

/** Result codes of {@link ArcSoftImageUtil}. Any other value is a failure. */
public final class ArcSoftImageUtilError {
    public static final int CODE_SUCCESS = 0;

    private ArcSoftImageUtilError() {
    }
}
