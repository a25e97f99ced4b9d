package com.ralrorel.acronistrueimage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.fragments.listeners.OnSetPasswordListener;
import com.ralrorel.acronistrueimage.settings.ProviderSettingsFragment;
import com.ralrorel.acronistrueimage.settings.encryption.PasswordFragment;
import com.ralrorel.acronistrueimage.settings.encryption.PasswordListener;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.SettingsWrapper;
import com.ralrorel.utils.ServiceHelper;

import java.util.Set;

/**
 * The settings of the current backup: the categories to back up and the archive password. The
 * edits go to the SettingsWrapper at once and reach the engine in saveSettings. The host must
 * implement OnSetPasswordListener; its menu holds the deletion of the backup.
 */
public class SettingsFragment extends ProviderSettingsFragment implements PasswordListener {
    private static final String ARG_MODE = "settings_mode";

    public static SettingsFragment newInstance(SettingsWrapper settingsWrapper, SettingsMode mode) {
        return withArguments(new SettingsFragment(), settingsWrapper, ARG_MODE, mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.backup_settings);

        addProviderChecks(view, settingsWrapper.GetProtections());

        // A password can be set only while the backup has none.
        boolean encrypted = ServiceHelper.isEncrypted(AppContextHolder.getComponent().getBackupHost());
        ((TextView) view.findViewById(R.id.encryption_state)).setText(encrypted
                ? R.string.backup_encrypted : R.string.backup_not_encrypted);
        View setPasswordButton = view.findViewById(R.id.set_password_button);
        setPasswordButton.setVisibility(encrypted ? View.GONE : View.VISIBLE);
        setPasswordButton.setOnClickListener(this::onSetPasswordClick);
    }

    @Override
    protected void onProviderChecked(ProviderItem item, boolean isChecked) {
        Set<ProviderItem> protections = settingsWrapper.GetProtections();
        if (isChecked)
            protections.add(item);
        else
            protections.remove(item);
        settingsWrapper.SetProtection(protections);
    }

    void onSetPasswordClick(View view) {
        PasswordFragment.showFor(this);
    }

    @Override
    public void onPasswordEntered(String pwd) {
        ((OnSetPasswordListener) getActivity()).onSetPassword(pwd);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_backup_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Writes the edits to the engine's settings.
     */
    public void saveSettings() {
        settingsWrapper.Save();
    }
}
