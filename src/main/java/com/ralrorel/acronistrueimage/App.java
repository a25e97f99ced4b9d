package com.ralrorel.acronistrueimage;

import android.app.Application;

/**
 * The app's Application: sets up the context holder and the injection component first.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
    }
}
