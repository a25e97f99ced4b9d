/*
 * Lists the device's message threads, loaded by a background task that starts in onActivityCreated
 * from the inherited mDeviceBrowser and is cancelled in onDestroy. finishBrowse sorts threads in
 * descending order and installs the adapter. Outside restore mode, a long press switches the host
 * into selection mode and selects the pressed thread, but only when restore is supported. In
 * restore mode a tap toggles selection; otherwise a tap opens a detail activity for that thread,
 * passing its browser, recipients' name and the restore flag.
 */
package com.ralrorel.browse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.ralrorel.adapters.MessageThreadAdapter;
import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.BrowseActivity;
import com.ralrorel.acronistrueimage.MessageDetailBrowseActivity;
import com.ralrorel.browse.items.MessageThreadItem;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.browse.tasks.MessageThreadAsyncTask;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.utils.ObjectUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Provides list of message threads
 */
public class MessageThreadListFragment extends BaseBrowseSelectFragment implements
        BaseBrowseAsyncResponse<MessageThreadItem> {

    /**
     * Kept so onDestroy can cancel the load; it stays null if onActivityCreated never ran.
     */
    private MessageThreadAsyncTask mMessageThreadTask = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMessageThreadTask = new MessageThreadAsyncTask(this);
        mMessageThreadTask.Execute(mDeviceBrowser);

        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            boolean longClickInvoked = false;
            if (mBaseBrowseSelectAdapter != null) {
                // do not handle long clicks before finish loading folder
                if (!mIsRestore && mRestoreSupported) {
                    // Enter selection mode
                    ((BrowseActivity) getActivity()).enterSelectionMode();

                    // The pressed row becomes the first selected item of the new selection.
                    MessageThreadItem item = (MessageThreadItem) mBaseBrowseSelectAdapter.getItem(position);
                    toggleItemSelection(item, view);
                    // Returning true consumes the long press, so the list does not also deliver an
                    // ordinary click for it.
                    longClickInvoked = true;
                }
            }
            // False when the press was not used, so the list handles it as usual.
            return longClickInvoked;
        });
    }

    @Override
    public void onProgress(MessageThreadItem progress) {
    }

    @Override
    public void finishBrowse(List list, Class clz) {
        // The arguments are swapped (rhs, lhs), giving descending order, the reverse of the
        // message detail list.
        Collections.sort(list, (Comparator<MessageThreadItem>) (lhs, rhs) -> ObjectUtils.compare(rhs, lhs));

        MessageThreadAdapter messageThreadAdapter = new MessageThreadAdapter(AppContextHolder.getAppContext(), list,
                mIsRestore);
        setListAdapter(messageThreadAdapter);
        // The button is offered only for a non-empty list whose "restore_supported" argument is
        // true.
        if (messageThreadAdapter.getCount() > 0 && getArguments().getBoolean("restore_supported"))
            ((BrowseActivity) getActivity()).showRestoreButton();
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        MessageThreadItem item = (MessageThreadItem) mBaseBrowseSelectAdapter.getItem(position);
        // In restore mode a tap only toggles selection; the thread opens only outside it.
        if (mIsRestore) {
            // Toggle item selection in restore mode
            toggleItemSelection(item, view);
        } else {
            // The detail activity gets this thread's message browser, the recipients' display name
            // for its title, the device browser and the restore flag.
            Intent intent = new Intent(getActivity(), MessageDetailBrowseActivity.class);
            intent.putExtra("source_id", item.getSourceID());
            intent.putExtra("source_kind", ProviderItem.MESSAGES.name());
            intent.putExtra("device_browser", mDeviceBrowser);
            intent.putExtra("message_detail", item.GetAndroidMessageThreadBrowser());
            intent.putExtra("message_detail_title", item.GetRecipientsDisplayName());
            intent.putExtra("restore_supported", mRestoreSupported);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the load if it is still running when the fragment goes away.
        if (mMessageThreadTask != null)
            mMessageThreadTask.cancel(true);
    }

    /**
     * Shared by long press and tap; a selected row takes windows_background and an unselected one
     * returns to white, unlike the detail list, which clears to transparent.
     */
    private void toggleItemSelection(MessageThreadItem item, View view) {
        boolean checkState = mBaseBrowseSelectAdapter.toggleItem(item);
        if (checkState)
            view.setBackgroundColor(ContextCompat.getColor(AppContextHolder.getAppContext(), R.color.windows_background));
        else
            view.setBackgroundColor(ContextCompat.getColor(AppContextHolder.getAppContext(), R.color.white));

        // Refreshed after each toggle so the selected-count title and the host menu match the
        // selection.
        setPopupMenuTitle();
        ((BrowseActivity) getActivity()).updateSelectionMenu();
    }

    @Override
    public int getEmptyIconId() {
        // An empty list shows the MESSAGES provider's empty icon.
        return ProviderItem.getProviderEmptyDrawable(ProviderItem.MESSAGES);
    }
}
