/*
 * Shows one folder's entries as RecyclerView rows. Each row has an icon and a name, plus either a
 * folder label or the file's size and modified date. Clicks report the DirectoryItem to the
 * listener, with kind 0 for the row and kind 1 for the action button. setItems replaces the whole
 * list and redraws it.
 */
package com.ralrorel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.browse.items.DirectoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders and files of one folder of a computer archive.
 */
public class DirectoryBrowseAdapter extends RecyclerView.Adapter<DirectoryBrowseAdapter.ViewHolder> {
    /**
     * Click kinds: 0 the row, 1 its action button.
     */
    public interface OnItemClickListener {
        void onItemClick(int clickKind, Object item);
    }

    private final Context mContext;
    private final OnItemClickListener mListener;
    /**
     * The constructor keeps the list it is given, while setItems stores a copy. Every element must
     * be a DirectoryItem, because getItem casts it.
     */
    private List mItems;

    public DirectoryBrowseAdapter(Context context, List items, OnItemClickListener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    /**
     * Copying means later changes to the caller's list only show after the next setItems.
     */
    public void setItems(List items) {
        mItems = new ArrayList(items);
        notifyDataSetChanged();
    }

    public DirectoryItem getItem(int position) {
        return (DirectoryItem) mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_directory, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DirectoryItem item = getItem(position);
        holder.icon.setImageResource(item.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file);
        holder.name.setText(item.getName());
        // Folders get a fixed label. Files get the short formatted size and the modified date with
        // its year, filled into the archives_file_details string.
        holder.details.setText(item.isDirectory() ? mContext.getString(R.string.archives_folder)
                : mContext.getString(R.string.archives_file_details, Formatter.formatShortFileSize(mContext, item.getSize()),
                DateUtils.formatDateTime(mContext, item.getModified().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));
        // Set on every bind, so a recycled holder reports the item now shown.
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(0, item));
        holder.action.setOnClickListener(v -> mListener.onItemClick(1, item));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView details;
        final View action;

        ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.directoryIcon);
            name = (TextView) view.findViewById(R.id.directoryName);
            details = (TextView) view.findViewById(R.id.directoryDetails);
            action = view.findViewById(R.id.directoryAction);
        }
    }
}
