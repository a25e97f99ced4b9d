/*
 * Lists the calendars of the browsed device in a CalendarListFragment and restores the calendar
 * category when asked, through a RestoreHandler built on this activity.
 */
package com.ralrorel.acronistrueimage;

import android.os.Bundle;

import com.ralrorel.abc.R;
import com.ralrorel.browse.fragments.CalendarListFragment;
import com.ralrorel.restore.Restorable;
import com.ralrorel.restore.RestoreHandler;

public class CalendarBrowseActivity extends BrowseActivity implements Restorable {

    private CalendarListFragment calendarFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is set up when the base class left deviceBrowser null.
        if (deviceBrowser != null) {
            setBrowseTitle(getResources().getString(R.string.calendars));
            setRestoreController(new RestoreHandler(this));
            // The fragment must exist before it is registered as the restore selection listener,
            // so addCalendarFragment runs first.
            addCalendarFragment();
            setRestoreSelectable((BrowseListener) calendarFragment);
        }
    }

    @Override
    public void restore() {
        restore(BrowseCategory.CALENDARS);
    }

    private void addCalendarFragment() {
        calendarFragment = new CalendarListFragment();
        addFragment(calendarFragment);
    }
}
