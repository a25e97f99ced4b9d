package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.exceptions.NativeBrowseException;

import org.json.JSONObject;

/**
 * Java wrapper around a native browser of one photo or video of a device backup. The URIs are
 * where the engine serves the item's content and thumbnail from.
 */
public class AndroidPhotoAssetBrowser extends NativeObject {
    private static final long serialVersionUID = 2608127385536416113L;

    private native void NativeDispose();

    /**
     * The item's own id in the backup.
     */
    public native String GetID();

    /**
     * The id of what holds the item (its album).
     */
    public native String GetSourceID();

    /**
     * PHOTOS or VIDEOS.
     */
    public native ProviderItem GetKind();

    /**
     * The file name the item had on its device.
     */
    public native String GetDisplayName();

    /**
     * When the photo or video was taken, in milliseconds.
     */
    public native long GetDate();

    /**
     * The URI of the full photo or video. Throws NativeBrowseException when the backup has no
     * content for the item.
     */
    public native String GetContentUri() throws NativeBrowseException;

    /**
     * The URI of a small image of the item, or null when the backup has none.
     */
    public native String GetThumbnailUri();

    /**
     * The item's details as its device recorded them (for Android, the MediaStore columns:
     * "mime_type", "width", "height", "orientation" in degrees, "duration" of a video, ...).
     */
    public native JSONObject GetMetadata() throws NativeBrowseException;

    AndroidPhotoAssetBrowser(long pointer) {
        super(pointer);
    }

    /**
     * Releases the native side of this object.
     */
    @Override
    public void Dispose() {
        NativeDispose();
    }
}
