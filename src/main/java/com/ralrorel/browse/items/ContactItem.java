package com.ralrorel.browse.items;

import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidContactDetailBrowser;

/**
 * One contact of a backup in the contact list. It carries the browser of its details, which the
 * detail screen reads; the list disposes of it when it goes.
 */
public class ContactItem extends SelectableItem {
    private final String mSourceId;
    private final String mItemId;
    private final String mDisplayName;
    private final AndroidContactDetailBrowser mContactDetailBrowser;

    /**
     * Reads the name through the browser (the no-name text for a contact without one), so it is
     * made off the UI thread.
     */
    public ContactItem(String sourceId, AndroidContactDetailBrowser contactDetailBrowser) {
        mSourceId = sourceId;
        mContactDetailBrowser = contactDetailBrowser;
        mItemId = contactDetailBrowser.GetID();
        mDisplayName = contactDetailBrowser.GetNativeDisplayName();
    }

    public String GetDisplayName() {
        return mDisplayName;
    }

    public AndroidContactDetailBrowser getContactDetailBrowser() {
        return mContactDetailBrowser;
    }

    public void DisposeContactBrowser() {
        mContactDetailBrowser.Dispose();
    }

    /**
     * The account the contact was kept in.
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
        return ProviderItem.CONTACTS;
    }
}
