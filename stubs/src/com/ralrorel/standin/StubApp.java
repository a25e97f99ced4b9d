package com.ralrorel.standin;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.ralrorel.acronistrueimage.App;
import com.ralrorel.acronistrueimage.service.EngineService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the host device around the app, selected with application= in
 * robolectric.properties: it registers the device's own stores (contacts, calendars, SMS, media)
 * as SystemProvider, gives the device its ANDROID_ID, telephony and media decoding, and runs the bound EngineService as Android would (created on the first
 * bind, connected through the main looper).
 */
public class StubApp extends App {
    private EngineService engineService;

    /**
     * This device's ANDROID_ID, which the app's Device reads.
     */
    static final String ANDROID_ID = "5f3c1a9e7b2d4c60";

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // a phone: it has telephony, so its messages can be restored
        Shadows.shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        for (String authority : new String[]{"com.android.contacts", "com.android.calendar", "sms", "media"})
            Robolectric.setupContentProvider(SystemProvider.class, authority);
        // its media player's decoder gives any media it is handed a duration, so a video plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        StandInEngine.reset();
        super.onCreate();
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (intent.getComponent() == null || !EngineService.class.getName().equals(intent.getComponent().getClassName()))
            return super.bindService(intent, connection, flags);
        if (engineService == null)
            engineService = Robolectric.buildService(EngineService.class, intent).create().get();
        IBinder binder = engineService.onBind(intent);
        // as on a device, a service that hands out no binder connects no one
        if (binder != null)
            new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(intent.getComponent(), binder));
        return true;
    }
}
