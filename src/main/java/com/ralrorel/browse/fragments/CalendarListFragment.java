/*
 * Lists the device's calendars. In onActivityCreated, CalendarBrowseAsyncTask runs over the
 * inherited mDeviceBrowser, and finishBrowse wraps the result in a CalendarListAdapter. In restore
 * mode, tapping a calendar row toggles its selection. Otherwise the tap opens
 * CalendarDetailBrowseActivity with the item's ids and names. The host must be a
 * CalendarBrowseActivity for the restore button and a BrowseActivity for selection updates. The
 * browse task is cancelled in onDestroy.
 */
package com.ralrorel.browse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralrorel.adapters.CalendarListAdapter;
import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.BrowseActivity;
import com.ralrorel.acronistrueimage.BrowseListener;
import com.ralrorel.acronistrueimage.CalendarBrowseActivity;
import com.ralrorel.acronistrueimage.CalendarDetailBrowseActivity;
import com.ralrorel.browse.items.CalendarItem;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.browse.tasks.CalendarBrowseAsyncTask;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.utils.LogUtils;

import java.util.List;

public class CalendarListFragment
        extends BaseBrowseSelectFragment
        implements BaseBrowseAsyncResponse, BrowseListener {
    private static final String LOG_TAG = CalendarListFragment.class.getName();

    private CalendarListAdapter adapter = null;
    private CalendarBrowseAsyncTask calendarBrowseTask = null;

    /**
     * The untyped progress callback forwards to the typed overload, which does nothing.
     */
    @Override
    public void onProgress(Object value) {
        onProgress((CalendarItem) value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here rather than in onCreate; the task is given this fragment as its response
        // target.
        calendarBrowseTask = new CalendarBrowseAsyncTask(this);
        calendarBrowseTask.Execute(mDeviceBrowser);
    }

    public void onProgress(CalendarItem calendarItem) {
    }

    @Override
    public void finishBrowse(List source, Class clz) {
        adapter = new CalendarListAdapter(getActivity(), source, mIsRestore);
        setListAdapter(adapter);
        // The restore button is shown only when at least one item came back; an empty result
        // leaves it as it was.
        if (adapter.getCount() > 0) {
            ((CalendarBrowseActivity)getActivity()).showRestoreButton();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        CalendarItem calendarItem = (CalendarItem) adapter.getItem(position);

        // Only rows of TYPE_CALENDAR react to taps; any other row type is ignored.
        if (calendarItem.GetType() == CalendarItem.CalendarType.TYPE_CALENDAR) {
            if (mIsRestore) {
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.calendarCheckBox);
                // toggleItem returns the item's new state, which is mirrored onto the row's
                // checkbox so the row matches the adapter.
                boolean checked = adapter.toggleItem(calendarItem);
                checkBox.setChecked(checked);
                // Title
                super.setPopupMenuTitle();
                ((BrowseActivity)getActivity()).updateSelectionMenu();
            } else {
                Intent detailIntent = new Intent(getActivity(), CalendarDetailBrowseActivity.class);
                detailIntent.putExtra("device_browser", mDeviceBrowser);
                detailIntent.putExtra("source_id", calendarItem.getSourceID());
                detailIntent.putExtra("item_id", calendarItem.getItemID());
                // The provider is passed by enum name, so the receiver gets the string
                // "CALENDARS".
                detailIntent.putExtra("source_kind", ProviderItem.CALENDARS.name());

                // These keys match the ones CalendarDetailFragment reads from its arguments.
                detailIntent.putExtra("calendar_name", calendarItem.GetDisplayName());
                detailIntent.putExtra("calendar_detail", calendarItem.GetSourceName());

                getActivity().startActivity(detailIntent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(LOG_TAG, "--------------------------------------------- onDestroy");
        // The field is still null if the fragment is destroyed before onActivityCreated.
        if (calendarBrowseTask != null) {
            calendarBrowseTask.cancel(true);
        }
    }

    @Override
    public boolean shouldSetDividerAndFooter() { return false; }

    @Override
    public int getEmptyIconId() {
        return ProviderItem.getProviderEmptyDrawable(ProviderItem.CALENDARS);
    }

}
