package com.ralrorel.browse.tasks;

import com.ralrorel.browse.items.PhotoItem;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidPhotoAssetBrowser;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the photos and/or videos of a device backup: the items of each kind in the set.
 */
public class PhotoBrowseAsyncTask extends BaseBrowseAsyncTask<AndroidDeviceBrowser, PhotoItem> {

    private final Set<ProviderItem> mKinds;

    public PhotoBrowseAsyncTask(BaseBrowseAsyncResponse delegate, Set<ProviderItem> kinds) {
        super(delegate, PhotoItem.class);
        // A copy in the enum's order, so photos are listed before videos.
        mKinds = EnumSet.noneOf(ProviderItem.class);
        mKinds.addAll(kinds);
    }

    @Override
    protected void browse(AndroidDeviceBrowser browser, List<PhotoItem> result) {
        for (ProviderItem kind : mKinds) {
            for (AndroidPhotoAssetBrowser asset : browser.GetPhotoAssets(kind)) {
                if (isCancelled()) {
                    return;
                }
                found(result, new PhotoItem(asset));
            }
        }
    }
}
