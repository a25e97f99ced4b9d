/*
 * Shows a device's data providers as a list that a ProvidersBrowseAsyncTask, started in
 * onActivityCreated, loads in the background. A tapped provider either opens a browse screen or,
 * in select mode, is toggled in a selection set. The browse result arrives in finishBrowse, which
 * replaces the item list, clears the selection, may preselect items and then builds the adapter.
 * An optional Notification delegate hears when browsing starts, when it ends and when a check
 * changes. The device browser travels from newInstance's arguments to the task and on to each
 * started activity as the "device_browser" extra.
 */
package com.ralrorel.browse.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrorel.adapters.ProviderListAdapter;
import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.CalendarBrowseActivity;
import com.ralrorel.acronistrueimage.ContactBrowseActivity;
import com.ralrorel.acronistrueimage.MessageBrowseActivity;
import com.ralrorel.acronistrueimage.PhotoBrowseActivity;
import com.ralrorel.acronistrueimage.ui.fragments.BaseListFragment;
import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.browse.tasks.ProvidersBrowseAsyncTask;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.utils.ListViewUtils;
import com.ralrorel.utils.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class
ProviderListFragment
        extends BaseListFragment
        implements BaseBrowseAsyncResponse
{

    /**
     * Null until the first finishBrowse, and built afresh by each one; setSelectionMode checks for
     * the null case.
     */
    private ProviderListAdapter mProviderListAdapter;

    /**
     * Read by finishBrowse, selectAllProviders and onListItemClick; changing it through
     * setSelectionMode also empties the selection.
     */
    private boolean
    mIsSelectMode = false;

    private ProviderListFragment.Notification
    mNotificationDelegate = null;

    /**
     * Holds the SelectProviderItem objects whose mIsSelect is true; clearSelectedItems keeps those
     * flags and this set in step.
     */
    private HashSet mSelectedItems = new HashSet();
    /**
     * The last list passed to finishBrowse, the same reference the adapter is built on.
     */
    private List mPossibleItems = new ArrayList();

    /**
     * From the "select_all_providers" argument. When true, each browse result has its SUPPORTED
     * items preselected, but only if select mode is already on at that moment.
     */
    private boolean mSelectAllProviders;

    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the adapter in finishBrowse, so that callback must not run before the
        // fragment is attached.
        mContext = context;
    }

    /**
     * The values go into the arguments Bundle so they survive re-creation of the fragment; the
     * browser is stored with putSerializable.
     */
    public static ProviderListFragment newInstance( final AndroidDeviceBrowser deviceBrowser, final boolean selectAllProviders ) {
        ProviderListFragment f = new ProviderListFragment();
        Bundle args = new Bundle();
        args.putBoolean("select_all_providers", selectAllProviders);
        args.putSerializable("device_browser", deviceBrowser);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectAllProviders = getArguments().getBoolean("select_all_providers");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ListViewUtils.setDividerAndFooterView(getListView(), true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ( mNotificationDelegate != null ) {
            mNotificationDelegate.onProvidersBrowse();
        }
        // The browser is read back from the arguments written by newInstance, and this fragment is
        // handed to the task as its BaseBrowseAsyncResponse.
        new ProvidersBrowseAsyncTask(this).Execute(
                (AndroidDeviceBrowser)getArguments().getSerializable("device_browser")
        );
    }

    @Override
    public void onProgress( Object item ) {
        // Each progress object is cast to SelectProviderItem, so any other type throws
        // ClassCastException here.
        onProgress( (SelectProviderItem)item );
    }

    public void onProgress( SelectProviderItem item ) {

    }

    @Override
    public void
    finishBrowse( List list ,Class clz ) {
        // Replaces the previous list, and the selection made in it.
        mPossibleItems = list;
        clearSelectedItems();
        // The selection is made before the adapter is built, so the first rendering already shows
        // the checks.
        if ( mSelectAllProviders ) {
            selectAllProviders( mPossibleItems );
        }
        if ( mNotificationDelegate != null ) {
            mNotificationDelegate.finishBrowse();
        }
        mProviderListAdapter = new ProviderListAdapter( mContext, mPossibleItems );
        // The new adapter needs the current mode set here, because setSelectionMode only updates
        // an adapter that already exists.
        mProviderListAdapter.setSelectMode( mIsSelectMode );
        setListAdapter( mProviderListAdapter );
    }

    @Override
    public void onListItemClick( ListView l, View v, int position, long id)
    {
        SelectProviderItem item = (SelectProviderItem)mProviderListAdapter.getItem(position);
        // For example, in select mode a tap on an unchecked SUPPORTED item sets mIsSelect to true
        // and adds it to mSelectedItems, and a second tap clears the flag and removes it. Outside
        // select mode the same tap opens the item with restore supported.
        switch ( item.getSelectProviderType() ) {

            case SUPPORTED:

                if ( mIsSelectMode ) {
                    // handle click on provider item in select mode
                    item.mIsSelect = !item.mIsSelect;
                    if ( item.mIsSelect )
                        mSelectedItems.add( item );
                    else
                        mSelectedItems.remove( item );
                    mProviderListAdapter.notifyDataSetChanged();
                    if ( mNotificationDelegate != null ) {
                        mNotificationDelegate.onProvidersCheck();
                    }
                }
                else {
                    // open detail activity
                    startProviderActivity( item.getProviderItem(), true );
                }
                break;

            case UNSUPPORTED:
                UIHelper.showSnackbar( this.getView(), this.getString(R.string.unsupported_provider_item), Snackbar.LENGTH_SHORT );
                break;

            // Outside select mode these items open like supported ones, but with restore_supported
            // set to false; in select mode they cannot be checked.
            case UNSUPPORTED_TO_RESTORE:
                if ( mIsSelectMode ) {
                    UIHelper.showSnackbar( this.getView(), this.getString(R.string.unsupported_provider_item), Snackbar.LENGTH_SHORT );
                }
                else
                    startProviderActivity(item.getProviderItem(), false);
                break;

        }
    }

    private void
    selectAllProviders( List items ) {
        if ( mIsSelectMode ) {
            // Unchecked cast: an element of any other type fails here with ClassCastException.
            for ( SelectProviderItem item : (List<SelectProviderItem>)items ) {
                if ( item.getSelectProviderType() == SelectProviderItem.Types.SUPPORTED ) {
                    item.mIsSelect = true;
                    mSelectedItems.add( item );
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearSelectedItems();
    }
    public void setNotificationDelegate( ProviderListFragment.Notification delegate ) {
        mNotificationDelegate = delegate;
    }

    /**
     * Any call, even with the current value, drops the selection, and no select-all is applied
     * again until the next finishBrowse.
     */
    public void
    setSelectionMode( boolean isSelectMode ) {
        mIsSelectMode = isSelectMode;
        this.clearSelectedItems();
        // change current list items
        if ( mProviderListAdapter != null ) {
            mProviderListAdapter.setSelectMode( isSelectMode );
        }
    }

    /**
     * Returns the fragment's own set, not a copy, so it reflects later clicks and mode changes.
     */
    public HashSet
    getSelectedItems() {
        return mSelectedItems;
    }

    public List
    getPossibleItems() {
        return mPossibleItems;
    }

    public interface Notification {

        void
        onProvidersBrowse();

        void
        finishBrowse();

        void
        onProvidersCheck();
    }

    private void
    clearSelectedItems() {
        // The flags are reset before the set is emptied; otherwise items would still show as
        // checked with no entry in the set.
        for ( Object item : mSelectedItems ) {
            ((SelectProviderItem)item).mIsSelect = false;
        }
        mSelectedItems.clear();
    }

    private void
    startProviderActivity( ProviderItem providerItem, boolean restoreSupported )
    {
        Intent intent = null;
        // Only these five providers have a screen, and for any other value intent stays null and
        // nothing starts. PHOTOS and VIDEOS share PhotoBrowseActivity and differ only in the
        // one-element "resource_kind_set" extra.
        switch ( providerItem ) {
            case CONTACTS:
                intent = new Intent(getActivity(), ContactBrowseActivity.class);
                break;
            case CALENDARS:
                intent = new Intent(getActivity(), CalendarBrowseActivity.class);
                break;
            case MESSAGES:
                intent = new Intent(getActivity(), MessageBrowseActivity.class);
                break;
            case PHOTOS:
                intent = new Intent(getActivity(), PhotoBrowseActivity.class);
                intent.putExtra("resource_kind_set", new HashSet(Collections.singletonList(ProviderItem.PHOTOS)));
                break;
            case VIDEOS:
                intent = new Intent(getActivity(), PhotoBrowseActivity.class);
                intent.putExtra("resource_kind_set", new HashSet(Collections.singletonList(ProviderItem.VIDEOS)));
                break;
        }
        if ( intent != null ) {
            startIntentActivity( intent, restoreSupported );
        }
    }

    private void
    startIntentActivity( Intent intent, boolean restoreSupported ) {
        // The same browser given to newInstance is passed on to the opened activity.
        intent.putExtra("device_browser", getArguments().getSerializable("device_browser"));
        intent.putExtra("restore_supported", restoreSupported);

        getActivity().startActivity(intent);
    }
}
