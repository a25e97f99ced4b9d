package com.ralrorel.acronistrueimage;

import java.util.HashMap;

/**
 * A browse list whose items can be selected for restore. BrowseActivity drives it: it turns
 * restore (selection) mode on and off, selects all, and reads the selection when restoring.
 */
public interface RestoreSelectable {

    /**
     * Turns selection mode on or off; the list then reports the change back to its BrowseActivity
     * through BrowseActivity.setRestoreMode. Turning it off drops the selection.
     */
    void setRestoreMode(boolean isOn);

    /**
     * The selected items by item id; each value is a SelectableItem.
     */
    HashMap getSelectedItems();

    /**
     * True when at least one item is selected.
     */
    boolean isRestorePossible();

    void selectAll();
}
