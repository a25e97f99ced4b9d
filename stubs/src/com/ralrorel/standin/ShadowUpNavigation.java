package com.ralrorel.standin;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the system's task handling of "up" navigation (Activity.navigateUpTo), which the
 * host leaves undone: the screen closes back to its parent below it, as on a device.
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
}
