package com.ralrorel.engine.tools;

import android.media.ExifInterface;

import org.json.JSONObject;

/**
 * Reads values out of a photo's or video's metadata as the engine gives it.
 */
public class MetadataTools {
    /** The EXIF tag, as archives of other platforms carry it (1..8). */
    private static final String KEY_EXIF_ORIENTATION = "Orientation";
    /** Android's MediaStore column, in degrees, as Android archives carry it. */
    private static final String KEY_ORIENTATION_DEGREES = "orientation";

    /**
     * The EXIF orientation of the image: taken as it is from an EXIF "Orientation", or made from
     * the MediaStore "orientation" in degrees (90 becomes ORIENTATION_ROTATE_90); ORIENTATION_NORMAL
     * when the metadata has neither (or is null).
     */
    public static int getExifOrientationFromMeta(JSONObject metadata) {
        if (metadata == null) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
        if (metadata.has(KEY_EXIF_ORIENTATION)) {
            return metadata.optInt(KEY_EXIF_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        switch (((metadata.optInt(KEY_ORIENTATION_DEGREES, 0) % 360) + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
