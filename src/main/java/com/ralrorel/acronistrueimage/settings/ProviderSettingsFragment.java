package com.ralrorel.acronistrueimage.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ralrorel.abc.R;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.SettingsWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A settings page over a SettingsWrapper that shows the categories to back up as check boxes
 * (BackupSettingsFragment, SettingsFragment). Each subclass decides where a tick goes.
 */
public abstract class ProviderSettingsFragment extends Fragment {
    private static final String ARG_SETTINGS_WRAPPER = "settings_wrapper";

    protected SettingsWrapper settingsWrapper;

    /**
     * Puts the wrapper and the opener's own argument into the fragment's arguments, and the
     * wrapper into a field too: the host may call the page before it is ever added.
     */
    protected static <T extends ProviderSettingsFragment> T withArguments(T fragment, SettingsWrapper settingsWrapper,
                                                                         String key, Serializable value) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SETTINGS_WRAPPER, settingsWrapper);
        args.putSerializable(key, value);
        fragment.setArguments(args);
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

    /**
     * Adds a check box per supported category, in their order, to the page's providers_container,
     * ticked as in checked; each change goes to onProviderChecked.
     */
    protected void addProviderChecks(View view, Set<ProviderItem> checked) {
        List<ProviderItem> items = new ArrayList<>(ProviderItem.GetSupportedItems());
        Collections.sort(items);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.providers_container);
        for (ProviderItem item : items) {
            CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.item_provider_check, container, false);
            checkBox.setText(item.getTitle());
            checkBox.setCompoundDrawablesWithIntrinsicBounds(item.getSmallIcon(), 0, 0, 0);
            checkBox.setChecked(checked.contains(item));
            checkBox.setOnCheckedChangeListener((button, isChecked) -> onProviderChecked(item, isChecked));
            container.addView(checkBox);
        }
    }

    protected abstract void onProviderChecked(ProviderItem item, boolean isChecked);
}
