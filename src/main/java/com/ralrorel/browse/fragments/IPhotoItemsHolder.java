package com.ralrorel.browse.fragments;

import com.ralrorel.browse.items.PhotoItem;

import java.util.List;

/**
 * A page that shows one of a list of photos at a time.
 */
public interface IPhotoItemsHolder {
    /**
     * The photos, or null when there are none to show.
     */
    List getItems();

    /**
     * The photo on screen, or null.
     */
    PhotoItem getCurrentPhotoItem();
}
