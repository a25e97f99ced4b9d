package com.ralrorel.acronistrueimage;

import android.content.Context;

import com.ralrorel.backup.BackupHost;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
class AppModule {
    private final Context context;

    AppModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    BackupHost provideBackupHost() {
        return new BackupHost(context);
    }

    /**
     * Unscoped: every media page gets its own builder, whose release() shuts down only the
     * Picasso instances it made.
     */
    @Provides
    com.ralrorel.utils.PicassoBuilder providePicassoBuilder() {
        return new com.ralrorel.utils.PicassoBuilder(context);
    }
}
