package com.ralrorel.acronistrueimage;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.engine.Settings;
import com.ralrorel.exceptions.EngineNullException;

/**
 * Base of the screens that work with the engine: it makes sure the engine service is bound and
 * hands it to them.
 */
public class Engine extends AppCompatActivity {
    protected BackupHost engineManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engineManager = AppContextHolder.getComponent().getBackupHost();
        AppContextHolder.setEngine(this);
        engineManager.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppContextHolder.setEngine(this);
    }

    @Override
    protected void onDestroy() {
        if (AppContextHolder.getEngine() == this)
            AppContextHolder.setEngine(null);
        super.onDestroy();
    }

    public EngineService getEngineService() throws EngineNullException {
        return engineManager.getEngine();
    }

    /**
     * Null while the engine service is not bound.
     */
    public Settings getEngineSettings() {
        try {
            return getEngineService().getSettings();
        } catch (EngineNullException e) {
            return null;
        }
    }

    /**
     * Takes the toolbar itself or a view holding it, makes it the action bar and sets its title.
     */
    public Toolbar setToolbar(View toolbarContainer, CharSequence title) {
        Toolbar toolbar = toolbarContainer instanceof Toolbar
                ? (Toolbar) toolbarContainer
                : (Toolbar) toolbarContainer.findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null && title != null)
                actionBar.setTitle(title);
        }
        return toolbar;
    }
}
