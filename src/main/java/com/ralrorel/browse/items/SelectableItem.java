package com.ralrorel.browse.items;

import com.ralrorel.engine.ProviderItem;

/**
 * An item of a backup shown in a browse list, which the user can select for restore. The ids are
 * the engine's: the item's own and that of what holds it (account, thread, album); the restore
 * adds the selected ones to a filtered device (AndroidDeviceBrowser.AddPhotoAsset).
 */
public abstract class SelectableItem {
    private boolean mSelected;

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * False for rows that only label others (a calendar account header); they are never selected.
     */
    public boolean isSelectable() {
        return true;
    }

    public abstract String getSourceID();

    public abstract String getItemID();

    public abstract ProviderItem getProviderItem();
}
