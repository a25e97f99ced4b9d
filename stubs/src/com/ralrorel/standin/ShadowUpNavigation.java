package com.ralrorel.standin;

import android.app.Activity;
import android.content.Intent;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the system's task handling of "up" navigation (Activity.navigateUpTo) and of
 * Activity.finishAffinity, which the host leaves undone: for "up" the screen closes back to its
 * parent below it; for finishAffinity the screen closes with the screens below it, as on a device.
 */
@Implements(Activity.class)
public class ShadowUpNavigation extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        activity.finish();
        return true;
    }

    /**
     * The app's screens share one task and one affinity (its manifest names no other), and the
     * screen that calls this is the top one: every other screen still open lies below it.
     */
    @Implementation
    protected void finishAffinity() {
        for (Stage stage : Stage.values())
            for (Activity open : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))
                if (open != activity && stage != Stage.DESTROYED)
                    open.finish();
        activity.finish();
    }
}
