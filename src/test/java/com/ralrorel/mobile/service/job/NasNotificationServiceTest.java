/*
 * Drives NasNotificationService under Robolectric by calling onStartCommand directly. A null
 * intent makes it post its foreground notification. The PendingIntents on that notification are
 * then unwrapped and fed back into the same service, to check which activity each one starts. The
 * notification has to be read first, because the later calls reuse its content intent and its
 * single action.
 */
package com.ralrorel.mobile.service.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.ralrorel.acronistrueimage.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Started, the service posts its notification; its two actions open the app and the
 * learn-more page.
 */
@RunWith(RobolectricTestRunner.class)
public class NasNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void postsNotificationAndHandlesItsActions() throws Exception {
        ServiceController<NasNotificationService> controller = Robolectric.buildService(NasNotificationService.class).create();
        NasNotificationService service = controller.get();
        service.onStartCommand(null, 0, 1);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Backups to NAS are ending", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, notification.actions.length);

        // getSavedIntent gives the Intent wrapped in the PendingIntent, so passing it back to
        // onStartCommand plays the part of a tap on the notification body.
        Intent showApp = shadowOf(notification.contentIntent).getSavedIntent();
        service.onStartCommand(showApp, 0, 2);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After opening the app, the test expects the service to have no foreground notification
        // left.
        assertNull(shadowOf(service).getLastForegroundNotification());

        // The one action goes through the service the same way and should end in an ACTION_VIEW
        // intent for the page.
        Intent learnMore = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(learnMore, 0, 3);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://kb.vendor.example/content/69362", page.getDataString());
    }
}
