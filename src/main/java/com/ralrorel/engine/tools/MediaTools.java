package com.ralrorel.engine.tools;

import android.media.ExifInterface;

/**
 * Helpers for showing backed-up photos and videos.
 */
public class MediaTools {

    /**
     * The clockwise rotation, in degrees, that shows an image of the given EXIF orientation
     * upright: 90 for ORIENTATION_ROTATE_90, 180, 270; 0 for normal, undefined or a mirrored one.
     */
    public static int getDegreesOrientation(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
