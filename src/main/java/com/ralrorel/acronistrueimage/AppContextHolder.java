package com.ralrorel.acronistrueimage;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Process-wide access to the application context, the injection component and the screen that
 * currently works with the engine.
 */
public class AppContextHolder {
    private static Context appContext;
    private static AppComponent component;
    private static WeakReference<Engine> engine = new WeakReference<>(null);

    static void init(Context context) {
        appContext = context.getApplicationContext();
        component = DaggerAppComponent.builder().appModule(new AppModule(appContext)).build();
        engine = new WeakReference<>(null);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static AppComponent getComponent() {
        return component;
    }

    /**
     * The Engine screen that was created or resumed last and is not destroyed yet, or null.
     */
    public static Engine getEngine() {
        return engine.get();
    }

    static void setEngine(Engine current) {
        engine = new WeakReference<>(current);
    }
}
