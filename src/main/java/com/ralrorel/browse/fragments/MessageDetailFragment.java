/*
 * Shows the messages of one thread. The factory stores the thread browser and a restore flag in
 * the arguments. onActivityCreated starts a background browse with that browser, and finishBrowse
 * sorts the result in ascending order and installs the list adapter. In restore mode a tap toggles
 * a row's selection, highlights its background and refreshes the host's popup title and selection
 * menu. The restore button appears only for a non-empty list when restore is supported.
 */
package com.ralrorel.browse.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.ralrorel.adapters.MessageDetailAdapter;
import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.BrowseActivity;
import com.ralrorel.browse.items.MessageDetailItem;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.browse.tasks.MessagesDetailBrowseAsyncTask;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidMessageThreadBrowser;
import com.ralrorel.utils.ObjectUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Provides list of messages
 */
public class MessageDetailFragment extends BaseBrowseSelectFragment implements
        BaseBrowseAsyncResponse<MessageDetailItem> {

    /**
     * On a freshly constructed fragment getArguments() is null, so the fallback always builds a
     * new bundle here.
     */
    public static MessageDetailFragment newInstance(AndroidMessageThreadBrowser source,
                                                    boolean restoreSupported) {
        MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
        Bundle args = messageDetailFragment.getArguments();
        args = (args == null) ? new Bundle() : args;
        // Read back under the same keys: "message_thread_browser" in onActivityCreated and
        // "restore_supported" in finishBrowse.
        args.putSerializable("message_thread_browser", source);
        args.putBoolean("restore_supported", restoreSupported);

        messageDetailFragment.setArguments(args);

        return messageDetailFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MessagesDetailBrowseAsyncTask messagesDetailBrowseAsyncTask;
        // This fragment is handed to the task as its BaseBrowseAsyncResponse, the target it
        // reports progress and results to.
        messagesDetailBrowseAsyncTask = new MessagesDetailBrowseAsyncTask(this);

        AndroidMessageThreadBrowser messageThreadBrowser = (AndroidMessageThreadBrowser) getArguments().getSerializable
                ("message_thread_browser");
        messagesDetailBrowseAsyncTask.Execute(messageThreadBrowser);
    }

    /**
     * Intermediate progress is ignored; rows appear only once the whole list arrives.
     */
    @Override
    public void onProgress(MessageDetailItem progress) {
    }

    @Override
    public void finishBrowse(List list, Class clz) {
        // Sorted in place, in ascending ObjectUtils.compare order; the thread list swaps the
        // arguments to get the reverse order.
        Collections.sort(list, (Comparator<MessageDetailItem>) (lhs, rhs) -> ObjectUtils.compare(lhs, rhs));

        // The adapter captures mIsRestore as it stands when the result arrives.
        MessageDetailAdapter messageDetailAdapter = new MessageDetailAdapter(AppContextHolder.getAppContext(), list,
                mIsRestore);
        setListAdapter(messageDetailAdapter);
        // The getActivity() check skips the button when the result comes back after the fragment
        // has left its activity.
        if (messageDetailAdapter.getCount() > 0 && getActivity() != null && getArguments().getBoolean("restore_supported")) {
            BrowseActivity activity = (BrowseActivity) getActivity();
            activity.showRestoreButton();
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // The row's item is looked up by the clicked position in the inherited selection adapter;
        // outside restore mode a tap does nothing.
        MessageDetailItem item = (MessageDetailItem) mBaseBrowseSelectAdapter.getItem(position);
        if (mIsRestore) {
            // toggleItem returns the new state: true means the item is now selected and gets the
            // highlight color.
            boolean isChecked = mBaseBrowseSelectAdapter.toggleItem(item);
            if (isChecked) {
                view.setBackgroundColor(ContextCompat.getColor(AppContextHolder.getAppContext(), R.color.windows_background));
            } else {
                // A fully transparent color, so this clears the selection highlight.
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            // Both are refreshed after every toggle so the selected-count title and the menu match
            // the current selection.
            setPopupMenuTitle();
            ((BrowseActivity) getActivity()).updateSelectionMenu();
        }
    }

    @Override
    public boolean showDivider() {
        // Message rows are drawn without dividers.
        return false;
    }

    @Override
    public int getEmptyIconId() {
        // An empty list shows the MESSAGES provider's empty icon.
        return ProviderItem.getProviderEmptyDrawable(ProviderItem.MESSAGES);
    }
}
