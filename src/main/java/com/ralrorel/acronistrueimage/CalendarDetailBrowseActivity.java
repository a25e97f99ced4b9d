/*
 * Shows one calendar in a CalendarDetailFragment. The calendar's name and detail come from the
 * launching intent and are passed on as fragment arguments, and the restore action restores the
 * calendars category.
 */
package com.ralrorel.acronistrueimage;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralrorel.abc.R;
import com.ralrorel.browse.fragments.CalendarDetailFragment;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.restore.Restorable;
import com.ralrorel.restore.RestoreHandler;

public class CalendarDetailBrowseActivity extends DetailBrowseActivity implements Restorable {

    private String nameCalendar;
    private String calendarDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the extras are checked, so the handler is already in place on the path that
        // throws.
        super.setRestoreHandler(new RestoreHandler(this));

        Intent intent = getIntent();
        // Both extras are required; missing either one throws, and the activity fails in onCreate
        // rather than showing an empty detail.
        if (!(intent.hasExtra("calendar_name") &&
                intent.hasExtra("calendar_detail"))) {
            throw new IllegalArgumentException("Extra calendar_name and calendar_detail must be set!");
        }

        nameCalendar = intent.getStringExtra("calendar_name");
        calendarDetail = intent.getStringExtra("calendar_detail");

        super.setToolbarTitle("Calendar");

        addDetailFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Up finishes this activity, returning to whatever launched it, instead of passing the
            // item to the base class.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void addDetailFragment() {
        // Uses the framework fragment manager, not the support one, because CalendarDetailFragment
        // is held as an android.app.Fragment.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("calendar_name", nameCalendar);
        bundle.putString("calendar_detail", calendarDetail);

        Fragment detailFragment = new CalendarDetailFragment();
        detailFragment.setArguments(bundle);
        transaction.replace(R.id.content_frame, detailFragment);

        transaction.commit();
    }

    @Override
    public void restore() {
        startRestore(ProviderItem.CALENDARS);
    }
}
