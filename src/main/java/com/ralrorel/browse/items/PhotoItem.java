package com.ralrorel.browse.items;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidPhotoAssetBrowser;
import com.ralrorel.engine.tools.MetadataTools;

import java.util.Date;

/**
 * One photo or video of a backup in the grid. Items compare by the date they were taken.
 */
public class PhotoItem extends SelectableItem implements Comparable<PhotoItem> {
    private final AndroidPhotoAssetBrowser mAssetBrowser;
    private final String mItemId;
    private final String mSourceId;
    private final ProviderItem mProviderItem;
    private final String mDisplayName;
    private final String mThumbnailUri;
    private final int mOrientation;
    private final Date mDate;

    /**
     * Reads the item through its browser, so it is made off the UI thread.
     */
    public PhotoItem(AndroidPhotoAssetBrowser assetBrowser) {
        mAssetBrowser = assetBrowser;
        mItemId = assetBrowser.GetID();
        mSourceId = assetBrowser.GetSourceID();
        mProviderItem = assetBrowser.GetKind();
        mDisplayName = assetBrowser.GetDisplayName();
        mThumbnailUri = assetBrowser.GetThumbnailUri();
        mOrientation = MetadataTools.getExifOrientationFromMeta(assetBrowser.GetMetadata());
        mDate = new Date(assetBrowser.GetDate());
    }

    public AndroidPhotoAssetBrowser getAssetBrowser() {
        return mAssetBrowser;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Null or empty when the backup has no thumbnail for the item.
     */
    public String getThumbnailUri() {
        return mThumbnailUri;
    }

    /**
     * The EXIF orientation of the image (ExifInterface.ORIENTATION_*).
     */
    public int getOrientation() {
        return mOrientation;
    }

    public Date getDate() {
        return mDate;
    }

    /**
     * Releases the item's browser; the item cannot be shown or opened after this.
     */
    public void disposePhoto() {
        mAssetBrowser.Dispose();
    }

    /**
     * The album that holds the item.
     */
    @Override
    public String getSourceID() {
        return mSourceId;
    }

    @Override
    public String getItemID() {
        return mItemId;
    }

    @Override
    public ProviderItem getProviderItem() {
        return mProviderItem;
    }

    @Override
    public int compareTo(PhotoItem other) {
        int result = mDate.compareTo(other.mDate);
        return result != 0 ? result : mItemId.compareTo(other.mItemId);
    }
}
