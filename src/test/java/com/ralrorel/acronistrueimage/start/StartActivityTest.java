/*
 * A single Robolectric test builds StartActivity and checks, in one pass, its pager against the
 * dot navigator and where each of its two buttons leads.
 */
package com.ralrorel.acronistrueimage.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.start.cloud.StartCloudActivity;
import com.ralrorel.acronistrueimage.start.local.StartLocalActivity;
import com.ralrorel.widgets.DotNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Six intro pages with dots that follow the pager, and the two ways to back up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void pagesDotsAndButtons() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        DotNavigator dots = activity.findViewById(R.id.dot_navigator);
        assertEquals(6, pager.getAdapter().getCount());
        // There is one RadioButton per page, and the first is checked at start.
        assertEquals(6, dots.getChildCount());
        assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
        assertEquals(activity.getString(R.string.anywhere_title),
                ((TextView) pager.getChildAt(0).findViewById(R.id.page_title)).getText().toString());

        pager.setCurrentItem(3);
        // Moving the pager in code also checks the matching dot, so the dots follow page changes
        // and not only taps.
        assertTrue(((RadioButton) dots.getChildAt(3)).isChecked());

        activity.findViewById(R.id.backup_to_cloud).performClick();
        assertEquals(StartCloudActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.backup_to_local).performClick();
        Intent local = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartLocalActivity.class.getName(), local.getComponent().getClassName());
        // The extra defaults to false, so a missing startHowTo fails this check.
        assertTrue("opens the how-to first", local.getBooleanExtra("startHowTo", false));
    }
}
