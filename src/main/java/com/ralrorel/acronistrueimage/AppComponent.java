package com.ralrorel.acronistrueimage;

import com.ralrorel.acronistrueimage.start.SplashActivity;
import com.ralrorel.backup.BackupHost;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Injection component: one BackupHost for the whole app, handed to the fields that ask for it.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    BackupHost getBackupHost();

    void inject(SplashActivity activity);

    void inject(com.ralrorel.browse.fragments.ArchiveBrowserFragment fragment);

    void inject(com.ralrorel.browse.fragments.BaseMediaDetailFragment fragment);

    void register(com.ralrorel.browse.fragments.PhotoGridFragment fragment);
}
