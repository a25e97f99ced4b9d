package com.ralrorel.acronistrueimage.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.Engine;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.SettingsWrapper;

import java.util.Set;

/**
 * The categories to back up, as check boxes. The ticks are kept in the fragment and reach the
 * shared SettingsWrapper only when the host calls applySettings.
 */
public class BackupSettingsFragment extends ProviderSettingsFragment {
    private static final String ARG_SOURCE = "settings_source";

    /**
     * Null until the page is first shown; applySettings then has nothing to apply.
     */
    private Set<ProviderItem> checkedItems;

    public static BackupSettingsFragment newInstance(SettingsWrapper settingsWrapper, SettingsSource source) {
        return withArguments(new BackupSettingsFragment(), settingsWrapper, ARG_SOURCE, source);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Engine) getActivity()).setToolbar(view, getString(R.string.backup_settings));

        // Each visit starts from the wrapper's current choice.
        checkedItems = settingsWrapper.GetProtections();
        addProviderChecks(view, checkedItems);
    }

    @Override
    protected void onProviderChecked(ProviderItem item, boolean isChecked) {
        if (isChecked)
            checkedItems.add(item);
        else
            checkedItems.remove(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow the host shows leaves the page as the back key does.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hands the ticked categories to the shared SettingsWrapper.
     */
    public void applySettings() {
        if (checkedItems != null)
            settingsWrapper.SetProtection(checkedItems);
    }
}
