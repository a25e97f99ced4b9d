/*
 * Lists the device's contacts. In onActivityCreated, ContactsBrowseAsyncTask runs and a long-press
 * handler is installed. finishBrowse sorts the result by display name, ignoring case, and wraps it
 * in a ContactListAdapter. In restore mode, a tap toggles a contact's selection. Otherwise the tap
 * opens ContactDetailBrowseActivity with that contact's detail browser and ids. A long press
 * outside restore mode puts the activity into selection mode and toggles the pressed contact.
 * onDestroy cancels the task and then disposes the contact browser of every listed item.
 */
package com.ralrorel.browse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralrorel.adapters.ContactListAdapter;
import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.BrowseActivity;
import com.ralrorel.acronistrueimage.BrowseListener;
import com.ralrorel.acronistrueimage.ContactBrowseActivity;
import com.ralrorel.acronistrueimage.ContactDetailBrowseActivity;
import com.ralrorel.browse.items.ContactItem;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.browse.tasks.ContactsBrowseAsyncTask;
import com.ralrorel.engine.ProviderItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactListFragment
        extends BaseBrowseSelectFragment
        implements BaseBrowseAsyncResponse, BrowseListener {
    private ContactListAdapter adapter;
    private ContactsBrowseAsyncTask contactBrowseTask = null;

    @Override
    public void onProgress(Object value) {

        onProgress((ContactItem) value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        contactBrowseTask = new ContactsBrowseAsyncTask(this);
        contactBrowseTask.Execute(mDeviceBrowser);

        // Returns true only when the long press was handled. Returning false reports it as
        // unhandled.
        getListView().setOnItemLongClickListener((parent, v, pos, id) -> {
            boolean longClickInvoked = true;
            // The adapter stays null until finishBrowse, so a long press before results arrive
            // does nothing.
            if (adapter != null && !mIsRestore) {
                ((BrowseActivity)getActivity()).enterSelectionMode();
                toggleItemSelection((ContactItem) adapter.getItem(pos), v);
            }
            else {
                longClickInvoked = false;
            }
            return longClickInvoked;
        });
    }

    public void onProgress(ContactItem contact) {
    }

    @Override
    public void finishBrowse(List source, Class clz) {
        // Sorts the task's list in place, case-insensitively, so "alice" comes before "Bob".
        Collections.sort(source, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem lhs, ContactItem rhs) {
                return lhs.GetDisplayName().compareToIgnoreCase(rhs.GetDisplayName());
            }
        });

        // Built only after sorting, so adapter positions follow the sorted order used by clicks.
        adapter = new ContactListAdapter(getActivity(), source, mIsRestore);
        setListAdapter(adapter);
        if (adapter.getCount() > 0) {
            ((ContactBrowseActivity)getActivity()).showRestoreButton();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ContactItem contactItem = (ContactItem) adapter.getItem(position);

        // In restore mode a tap selects, just like a long press does outside it.
        if (mIsRestore) {
            toggleItemSelection(contactItem, v);
        } else {
            Intent detailIntent = new Intent(getActivity(), ContactDetailBrowseActivity.class);
            // Hands over the contact's own detail browser, so the detail screen can browse that
            // contact.
            detailIntent.putExtra("contact_detail_browser", contactItem.getContactDetailBrowser());
            detailIntent.putExtra("device_browser", mDeviceBrowser);
            detailIntent.putExtra("source_id", contactItem.getSourceID());
            detailIntent.putExtra("item_id", contactItem.getItemID());
            detailIntent.putExtra("source_kind", ProviderItem.CONTACTS.name());

            getActivity().startActivity(detailIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contactBrowseTask != null) {
            contactBrowseTask.cancel(true);
        }
        // Runs after the task is cancelled, so the browsers of every cached item are disposed.
        DisposeContactAdapter();
    }

    /**
     * v must be the tapped row, since its contactCheckBox is updated. The adapter's returned
     * state, the menu title and the activity's selection menu are refreshed together.
     */
    private void toggleItemSelection(ContactItem contactItem, View v) {
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.contactCheckBox);
        boolean checked = adapter.toggleItem(contactItem);
        checkBox.setChecked(checked);
        // Title
        setPopupMenuTitle();
        ((BrowseActivity)getActivity()).updateSelectionMenu();
    }

    @Override
    public int getEmptyIconId() {
        return ProviderItem.getProviderEmptyDrawable(ProviderItem.CONTACTS);
    }

    /**
     * Nothing is done when the adapter was never built; otherwise each item's contact browser is
     * disposed in order.
     */
    private void DisposeContactAdapter() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                ContactItem cachedItem = (ContactItem) adapter.getItem(i);
                cachedItem.DisposeContactBrowser();
            }
        }
    }

}
