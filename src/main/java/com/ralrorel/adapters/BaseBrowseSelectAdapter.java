package com.ralrorel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.ralrorel.browse.items.SelectableItem;

import java.util.HashMap;
import java.util.List;

/**
 * Base of the browse lists' adapters: holds the items (SelectableItem) and, in restore mode,
 * their selection. The selection lives in the items themselves (SelectableItem.isSelected).
 */
public abstract class BaseBrowseSelectAdapter extends BaseAdapter {
    protected final Context mContext;
    private final LayoutInflater mInflater;
    private final List mItems;
    private boolean mIsRestore;

    public BaseBrowseSelectAdapter(Context context, List items, boolean isRestore) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mIsRestore = isRestore;
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List getListItems() {
        return mItems;
    }

    public boolean isRestore() {
        return mIsRestore;
    }

    /**
     * Leaving restore mode drops the selection. The caller refreshes the views.
     */
    public void setRestoreMode(boolean isRestore) {
        mIsRestore = isRestore;
        if (!isRestore) {
            for (Object item : mItems) {
                ((SelectableItem) item).setSelected(false);
            }
        }
    }

    /**
     * Flips the item's selection and returns whether it is selected now. The caller redraws the
     * item's row.
     */
    public boolean toggleItem(SelectableItem item) {
        item.setSelected(item.isSelectable() && !item.isSelected());
        return item.isSelected();
    }

    public void selectAll() {
        for (Object item : mItems) {
            SelectableItem selectableItem = (SelectableItem) item;
            if (selectableItem.isSelectable()) {
                selectableItem.setSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The selected items by their item id.
     */
    public HashMap<String, SelectableItem> getSelectedItems() {
        HashMap<String, SelectableItem> selected = new HashMap<>();
        for (Object item : mItems) {
            SelectableItem selectableItem = (SelectableItem) item;
            if (selectableItem.isSelected()) {
                selected.put(selectableItem.getItemID(), selectableItem);
            }
        }
        return selected;
    }

    public int getSelectedItemsCount() {
        int count = 0;
        for (Object item : mItems) {
            if (((SelectableItem) item).isSelected()) {
                count++;
            }
        }
        return count;
    }

    public boolean isRestorePossible() {
        return getSelectedItemsCount() > 0;
    }
}
