package com.ralrorel.acronistrueimage.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.Engine;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.SettingsWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The categories to back up, as check boxes. The ticks are kept in the fragment and reach the
 * shared SettingsWrapper only when the host calls applySettings.
 */
public class BackupSettingsFragment extends Fragment {
    private static final String ARG_SETTINGS_WRAPPER = "settings_wrapper";
    private static final String ARG_SOURCE = "settings_source";

    private SettingsWrapper settingsWrapper;
    /**
     * Null until the page is first shown; applySettings then has nothing to apply.
     */
    private Set<ProviderItem> checkedItems;

    public static BackupSettingsFragment newInstance(SettingsWrapper settingsWrapper, SettingsSource source) {
        BackupSettingsFragment fragment = new BackupSettingsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SETTINGS_WRAPPER, settingsWrapper);
        args.putSerializable(ARG_SOURCE, source);
        fragment.setArguments(args);
        // Kept in a field too: the host may call applySettings before the fragment is ever added.
        fragment.settingsWrapper = settingsWrapper;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (settingsWrapper == null)
            settingsWrapper = (SettingsWrapper) getArguments().getSerializable(ARG_SETTINGS_WRAPPER);
        setHasOptionsMenu(true);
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

        List<ProviderItem> items = new ArrayList<>(ProviderItem.GetSupportedItems());
        Collections.sort(items);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.providers_container);
        for (ProviderItem item : items) {
            CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.item_provider_check, container, false);
            checkBox.setText(item.getTitle());
            checkBox.setCompoundDrawablesWithIntrinsicBounds(item.getSmallIcon(), 0, 0, 0);
            checkBox.setChecked(checkedItems.contains(item));
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked)
                    checkedItems.add(item);
                else
                    checkedItems.remove(item);
            });
            container.addView(checkBox);
        }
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
