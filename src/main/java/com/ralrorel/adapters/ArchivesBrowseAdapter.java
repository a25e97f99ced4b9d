/*
 * Turns groups of archives, keyed by GroupType, into the flat row list a RecyclerView shows.
 * startGroup, setGroupLoading, addItem, addItems, removeItem and clear change the per-group state
 * in mGroups, and then call update. update rebuilds mRows from scratch in GroupType's order,
 * notifies the view, and tells the observer only when the row count changed. getItemViewType reads
 * each row's BrowseContainer to choose its view type: an archive row if it has an archive,
 * otherwise a header if loaded, otherwise a progress row. Archive rows report clicks to the
 * listener with kind 0 for the row and kind 1 for the menu button.
 */
package com.ralrorel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.adapters.items.BrowseContainer;
import com.ralrorel.adapters.items.DesktopArchiveItem;
import com.ralrorel.adapters.items.GroupType;
import com.ralrorel.browse.items.IAmItem;
import com.ralrorel.utils.UIHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The backups list: the archives by group (GroupType's order), each group under its header, and a
 * progress row under the header while the group is still loading. A started group that has
 * finished loading without archives shows nothing.
 */
public class ArchivesBrowseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Click kinds: 0 the archive row, 1 its menu button.
     */
    public interface OnItemClickListener {
        void onItemClick(int clickKind, Object item);
    }

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder. Any value
     * other than header or progress inflates an archive row.
     */
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_PROGRESS = 1;
    private static final int VIEW_ARCHIVE = 2;

    /**
     * Per-group state. header and progress are built once per group, so update adds the same row
     * objects each time it lays out.
     */
    private static class Group {
        final BrowseContainer header;
        final BrowseContainer progress;
        final List<BrowseContainer> items = new ArrayList<>();
        /**
         * A new group starts out loading, so update shows its header and progress row even before
         * it has any archives.
         */
        boolean loading = true;

        Group(GroupType type) {
            header = new BrowseContainer(type, null);
            progress = BrowseContainer.progress(type);
        }
    }

    private final Context mContext;
    private final OnItemClickListener mListener;
    /**
     * EnumMap keeps one Group per type. update reads it in GroupType.values() order, so the order
     * of calls never affects the row order.
     */
    private final Map<GroupType, Group> mGroups = new EnumMap<>(GroupType.class);
    /**
     * The rows as displayed, derived only by update. Positions passed to getItem, getItemViewType
     * and onBindViewHolder index this list.
     */
    private final List<BrowseContainer> mRows = new ArrayList<>();
    private IRalrorelAdapterObserver<ArchivesBrowseAdapter> mObserver;

    public ArchivesBrowseAdapter(Context context, OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setObserver(IRalrorelAdapterObserver<ArchivesBrowseAdapter> observer) {
        mObserver = observer;
    }

    /**
     * Shows the group, loading, unless it is shown already.
     */
    public void startGroup(GroupType type) {
        // Calling again for a group that already exists does nothing, so its archives and loading
        // flag are kept.
        if (!mGroups.containsKey(type)) {
            mGroups.put(type, new Group(type));
            update();
        }
    }

    /**
     * Shows or hides the group's progress row; true when the number of rows changed.
     */
    public boolean setGroupLoading(GroupType type, boolean loading) {
        Group group = mGroups.get(type);
        // An unknown group, or a flag equal to the current one, returns false without relaying
        // out.
        if (group == null || group.loading == loading) {
            return false;
        }
        group.loading = loading;
        return update();
    }

    /**
     * Adds the archive under its own group, which is started if it was not.
     */
    public void addItem(BrowseContainer container) {
        // group() creates the group, in the loading state, if it is missing, so an archive always
        // lands under a header.
        group(container.getGroupType()).items.add(container);
        update();
    }

    /**
     * Same as addItem for each element, but with a single update at the end. Each element must be
     * a BrowseContainer or the cast fails.
     */
    public void addItems(List items) {
        for (Object item : items) {
            BrowseContainer container = (BrowseContainer) item;
            group(container.getGroupType()).items.add(container);
        }
        update();
    }

    public void removeItem(BrowseContainer container) {
        Group group = mGroups.get(container.getGroupType());
        // update runs only if the container was actually in its group's list, so removing an
        // absent row changes nothing.
        if (group != null && group.items.remove(container)) {
            update();
        }
    }

    /**
     * Forgets every group.
     */
    public void clear() {
        // Groups are dropped, not just emptied. A later startGroup or addItem starts them loading
        // again.
        mGroups.clear();
        update();
    }

    public Object getItem(int position) {
        return mRows.get(position);
    }

    /**
     * Finds the group for a type, creating and storing a loading one if there is none yet.
     */
    private Group group(GroupType type) {
        Group group = mGroups.get(type);
        if (group == null) {
            group = new Group(type);
            mGroups.put(type, group);
        }
        return group;
    }

    /**
     * Lays the rows out again; true when their number changed, which the observer is told.
     */
    private boolean update() {
        // The old size is kept to detect a count change. For example, a loading group with 2
        // archives has 4 rows (header, 2 archives, progress); once it stops loading it has 3 rows,
        // so changed is true.
        int count = mRows.size();
        mRows.clear();
        for (GroupType type : GroupType.values()) {
            Group group = mGroups.get(type);
            // A group is hidden when it has finished loading with no archives. When a started
            // empty group stops loading, its 2 rows go away.
            if (group == null || (!group.loading && group.items.isEmpty())) {
                continue;
            }
            mRows.add(group.header);
            mRows.addAll(group.items);
            if (group.loading) {
                mRows.add(group.progress);
            }
        }
        // The whole list is refreshed because rows are rebuilt without tracking which positions
        // moved.
        notifyDataSetChanged();
        boolean changed = count != mRows.size();
        if (changed && mObserver != null) {
            mObserver.onCountChanged(this);
        }
        return changed;
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        BrowseContainer container = mRows.get(position);
        // An archive row is recognised by its non-null archive. Header and progress rows have none
        // and differ only by isLoaded.
        if (container.getArchive() != null) {
            return VIEW_ARCHIVE;
        }
        return container.isLoaded() ? VIEW_HEADER : VIEW_PROGRESS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case VIEW_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.item_archive_group, parent, false));
            case VIEW_PROGRESS:
                // The progress row binds nothing, so an anonymous holder over its layout is
                // enough.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_archive_group_progress, parent, false)) {
                };
            default:
                return new ArchiveHolder(inflater.inflate(R.layout.item_archive_browse, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BrowseContainer container = mRows.get(position);
        if (holder instanceof HeaderHolder) {
            // A title resource id of 0 gives empty text and skips the getString lookup.
            int title = container.getGroupType().getTitle();
            ((HeaderHolder) holder).title.setText(title != 0 ? mContext.getString(title) : "");
        } else if (holder instanceof ArchiveHolder) {
            ((ArchiveHolder) holder).bind(container);
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.groupTitle);
        }
    }

    private class ArchiveHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView lastBackup;
        final ImageView lock;
        final View menu;

        ArchiveHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.archiveIcon);
            name = (TextView) view.findViewById(R.id.archiveName);
            lastBackup = (TextView) view.findViewById(R.id.archiveLastBackup);
            lock = (ImageView) view.findViewById(R.id.archiveLock);
            menu = view.findViewById(R.id.archiveMenu);
        }

        void bind(BrowseContainer container) {
            IAmItem archive = container.getArchive();
            // The icon is desktop only for DesktopArchiveItem, and mobile for any other kind of
            // archive.
            icon.setImageResource(archive instanceof DesktopArchiveItem ? R.drawable.ic_archive_desktop : R.drawable.ic_archive_mobile);
            name.setText(archive.getName());
            lastBackup.setText(UIHelper.lastBackupToString(mContext, archive.getLastBackup()));
            // Visibility is set both ways on each bind, because a recycled holder keeps the state
            // of the archive it showed before.
            lock.setVisibility(archive.isPasswordRequired(false) ? View.VISIBLE : View.GONE);
            menu.setVisibility(archive.allowToDelete() ? View.VISIBLE : View.GONE);
            // Listeners are set again on each bind so that the click reports the container now
            // bound, not the one this recycled holder showed earlier.
            itemView.setOnClickListener(v -> mListener.onItemClick(0, container));
            menu.setOnClickListener(v -> mListener.onItemClick(1, container));
        }
    }
}
