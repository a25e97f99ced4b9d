package com.ralrorel.standin;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidPhotoAssetBrowser;
import com.ralrorel.exceptions.NativeBrowseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric shadow: the natives of AndroidPhotoAssetBrowser, the native engine's browser of one
 * photo or video of a device archive, answered by the stand-in's BrowsedMedia behind the handle
 * (made by ShadowAndroidDeviceBrowser.NativeGetPhotoAssets).
 */
@Implements(AndroidPhotoAssetBrowser.class)
public class ShadowAndroidPhotoAssetBrowser {
    @RealObject
    private AndroidPhotoAssetBrowser real;

    private BrowsedMedia media() {
        return BrowsedMedia.of(real.getPointer());
    }

    @Implementation
    public String GetID() {
        return media().item.optString("id");
    }

    /**
     * The album: the folder the item was in on its device.
     */
    @Implementation
    public String GetSourceID() {
        return media().item.optString("bucket_display_name", "");
    }

    @Implementation
    public ProviderItem GetKind() {
        return media().kind();
    }

    @Implementation
    public String GetDisplayName() {
        return media().item.optString("_display_name", null);
    }

    @Implementation
    public long GetDate() {
        return media().date();
    }

    @Implementation
    public String GetContentUri() {
        String uri = media().contentUri();
        if (uri == null)
            throw new NativeBrowseException("No content for " + GetID());
        return uri;
    }

    @Implementation
    public String GetThumbnailUri() {
        return media().thumbnailUri();
    }

    /**
     * The item as backed up, less the archive's own "file" entry.
     */
    @Implementation
    public JSONObject GetMetadata() {
        try {
            JSONObject metadata = new JSONObject(media().item.toString());
            metadata.remove("file");
            return metadata;
        } catch (JSONException e) {
            throw new NativeBrowseException(e.getMessage());
        }
    }

    @Implementation
    public void NativeDispose() {
    }
}
