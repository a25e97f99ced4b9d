/*
 * Lets the user review which kinds of data to back up, grant runtime access to them, choose
 * encryption and start the first backup. The PREF_ON_BOARDING_NOW preference is set in onCreate
 * and cleared when the engine reports BackingUp; isOnBoardingNow exposes it so the splash screen
 * returns here while onboarding is in progress. On every resume, and when back returns to the base
 * screen, refreshState uses the access-request preference to show either the allow-access button
 * or an asynchronous access check. That check ends in the next button or one of two denied panels.
 * Next leads through chooseBackupType, then an optional encryption choice and password page, to
 * startBackup. startBackup registers for engine state, applies the settings and shows the progress
 * page.
 */
package com.ralrorel.acronistrueimage.start.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.Engine;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.acronistrueimage.settings.BackupSettingsFragment;
import com.ralrorel.acronistrueimage.settings.SettingsSource;
import com.ralrorel.acronistrueimage.settings.encryption.PasswordFragment;
import com.ralrorel.acronistrueimage.settings.encryption.PasswordListener;
import com.ralrorel.adapters.ProviderAdapter;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.SettingsWrapper;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.PermissionUtil;
import com.ralrorel.utils.UIHelper;

import java.util.Set;

/**
 * Shows buttons that helps to choose and request access for pending providers and start backup.
 */
public class OnBoardingDataToBackupActivity extends Engine implements PasswordListener, EncryptionChoiceListener, EngineObserver
{
    private static final String LOG_TAG = OnBoardingDataToBackupActivity.class.getName();
    /**
     * True from onCreate until the engine reports BackingUp. It is stored in shared preferences,
     * so it survives the process.
     */
    private static final String PREF_ON_BOARDING_NOW = "pref_on_boarding_now";
    /**
     * Read with a default of true, so the first visit shows the allow-access button. It is cleared
     * by requestAccess or by the provider check in refreshState.
     */
    private static final String PREF_ON_BOARDING_NEED_REQUEST_ACCESS = "pref_on_boarding_need_request_access";

    private ProviderAdapter providerAdapter;
    /**
     * Created once in onCreate from the same settingsWrapper as the adapter. Its settings are
     * applied whenever back leaves the fragment back stack empty.
     */
    private BackupSettingsFragment pendingFragment;
    private SettingsWrapper settingsWrapper;

    private Button nextButton;
    private Button allowAccessButton;
    private View deniedSomeLayout;
    private View deniedAllLayout;
    private View startLayout;
    private TextView statusText;

    public static boolean isOnBoardingNow(){
        return AppHelper.getBooleanSharedPreference(PREF_ON_BOARDING_NOW, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_to_backup_onboarding);

        settingsWrapper = new SettingsWrapper(ProviderItem.GetSupportedItems());
        pendingFragment = BackupSettingsFragment.newInstance(settingsWrapper, SettingsSource.ONBORDING);

        ImageView backupSettingsBtn = (ImageView) findViewById(R.id.backup_settings);
        backupSettingsBtn.setOnClickListener(this::onBackupSettingsClick);
        UIHelper.colorImageView(backupSettingsBtn, R.color.black_with_alpha);

        // The adapter shares settingsWrapper with the settings fragment, so both work on the same
        // set of items.
        providerAdapter = new ProviderAdapter(this, 100, settingsWrapper);

        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(providerAdapter);

        startLayout = findViewById(R.id.start_layout);
        // Every panel, button and status text starts hidden. refreshState in onResume decides
        // which one to show.
        startLayout.setVisibility(View.GONE);
        deniedSomeLayout = findViewById(R.id.denied_some_layout);
        deniedSomeLayout.setVisibility(View.GONE);
        deniedAllLayout = findViewById(R.id.denied_all_layout);
        deniedAllLayout.setVisibility(View.GONE);

        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(this::onBackupChoiceClick);
        allowAccessButton = (Button) findViewById(R.id.allow_access_button);
        allowAccessButton.setVisibility(View.GONE);
        allowAccessButton.setOnClickListener(this::onRequestAccessClick);
        statusText = (TextView) findViewById(R.id.status_text);
        statusText.setVisibility(View.GONE);

        findViewById(R.id.backup_some_button).setOnClickListener(this::onBackupChoiceAgainClick);
        // Both reset buttons open the system app settings. They are static because they need only
        // the view's context.
        findViewById(R.id.reset_permissions_some_button).setOnClickListener(OnBoardingDataToBackupActivity::onResetPermissionsSomeClick);
        findViewById(R.id.reset_permissions_all_button).setOnClickListener(OnBoardingDataToBackupActivity::onResetPermissionsAllClick);

        // Set on every creation, not only the first one.
        AppHelper.putBooleanSharedPreference(PREF_ON_BOARDING_NOW, true);
    }

    void onBackupSettingsClick(View view)
    {
        showFragment(pendingFragment);
    }

    void onBackupChoiceClick(View view)
    {
        chooseBackupType();
    }

    void onRequestAccessClick(View view)
    {
        requestAccess();
    }

    void onBackupChoiceAgainClick(View view)
    {
        chooseBackupType();
    }

    static void onResetPermissionsSomeClick(View view)
    {
        AppStartUtils.startAppSettings(view.getContext());
    }

    static void onResetPermissionsAllClick(View view)
    {
        AppStartUtils.startAppSettings(view.getContext());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, including a return from system settings after the user changed
        // permissions.
        refreshState();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // super.onBackPressed pops the top page first. If the back stack is then empty, the base
        // screen is showing again, so the settings page's choices are applied before the panels
        // are recomputed.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            pendingFragment.applySettings();
            refreshState();
        }
    }

    private void refreshState()
    {
        // Check providers access
        if (PermissionUtil.isMarshmallowOrNewer()) {
            Set<ProviderItem> pendingProviders = providerAdapter.getPendingProviders();
            Set<ProviderItem> remaining = PermissionUtil.checkPermissions(pendingProviders, false);
            if (PermissionUtil.isAllProvidersPresent(pendingProviders, remaining))
                AppHelper.putBooleanSharedPreference(PREF_ON_BOARDING_NEED_REQUEST_ACCESS, false);
        }

        // The allow-access button is shown only while the flag is still true and the
        // runtime-permission branch applies. Otherwise the panels are hidden until checkAccess
        // reports.
        if (AppHelper.getBooleanSharedPreference(PREF_ON_BOARDING_NEED_REQUEST_ACCESS, true)
                && PermissionUtil.isMarshmallowOrNewer()) {
            // Need request access
            showButtonPanel(allowAccessButton);
        }
        else {
            // Check providers access
            hideAllPanels();
            // updateButtons is passed as the callback that chooses the panel once the access check
            // reports.
            providerAdapter.checkAccess(this::updateButtons);
        }
    }

    void updateButtons()
    {
        // Full access shows the next button. Some selected providers without full access show the
        // denied-some panel. No selected providers show the denied-all panel.
        if (providerAdapter.isAllAccessGranted())
            showButtonPanel(nextButton);
        else if (providerAdapter.getSelectedProviders().size() > 0)
            showPanel(deniedSomeLayout);
        else
            showPanel(deniedAllLayout);
    }

    private void hideAllPanels()
    {
        showPanel(null);
    }

    private void showPanel(View showView)
    {
        // The matching panel becomes VISIBLE and the other two GONE. A null argument, as in
        // hideAllPanels, hides all three.
        startLayout.setVisibility(startLayout == showView ? View.VISIBLE : View.GONE);
        deniedSomeLayout.setVisibility(deniedSomeLayout == showView ? View.VISIBLE : View.GONE);
        deniedAllLayout.setVisibility(deniedAllLayout == showView ? View.VISIBLE : View.GONE);
    }

    private void showButtonPanel(View visibleButton)
    {
        showPanel(startLayout);
        // Inside the start panel, the controls not chosen are made INVISIBLE rather than GONE, so
        // they keep their space. statusText can be passed as the visible control as well.
        nextButton.setVisibility(nextButton == visibleButton ? View.VISIBLE : View.INVISIBLE);
        allowAccessButton.setVisibility(allowAccessButton == visibleButton ? View.VISIBLE : View.INVISIBLE);
        statusText.setVisibility(statusText == visibleButton ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Called when EngineState is updated.
     *
     * @param state engine state
     */
    @Override
    public void onStateChanged(EngineState state)
    {
        // Only BackingUp acts. The observer is removed first, then the onboarding flag is cleared,
        // the main screen opened and this activity finished.
        if (state.Current == EngineState.Value.BackingUp) {
            engineManager.removeObserver(this);
            AppHelper.putBooleanSharedPreference(PREF_ON_BOARDING_NOW, false);
            AppStartUtils.startMainActivity(getBaseContext());
            finish();
        }
    }

    private void startBackup(String password)
    {
        // The observer is registered before the backup page starts, so the BackingUp report
        // reaches onStateChanged.
        engineManager.addObserver(this);
        try {
            final EngineService service = getEngineService();

            // A null password leaves the archive password unchanged. This is the case when
            // settings are already encrypted or the user chose no encryption.
            if (password != null)
                service.setArchivePassword(password);

            // The providers selected in the adapter become the protection set before the backup
            // starts.
            service.getSettings().SetProtection(providerAdapter.getSelectedProviders());
            // Marks onboarding as shown before the progress page opens.
            AppHelper.putBooleanSharedPreference(AppHelper.ON_BOARDING_SHOWED_FLAG, true);
            startDefaultBackup();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(LOG_TAG, "Click back up", e);
        }
    }

    private void startDefaultBackup()
    {
        showFragment(createBackupFragment());
    }

    /**
     * The page that starts the backup through the engine service and shows its progress until the
     * engine reports BackingUp.
     */
    private Fragment createBackupFragment()
    {
        return new BackupProgressFragment();
    }

    private void requestAccess()
    {
        // The flag is cleared before the request, so any later refreshState takes the access-check
        // path instead of showing the allow-access button again.
        AppHelper.putBooleanSharedPreference(PREF_ON_BOARDING_NEED_REQUEST_ACCESS, false);
        showButtonPanel(statusText);
        statusText.setText(R.string.waiting_for_access_onboarding);
        // Permissions are requested for every protection in settingsWrapper, not only the pending
        // providers checked in refreshState.
        PermissionUtil.requestPermissionsAsync(settingsWrapper.GetProtections(), false, null);
    }

    protected void showFragment(Fragment fragment)
    {
        // Pages are added over the base screen and pushed on the back stack, so back pops them.
        // Only the enter and pop-exit animations are set.
        getSupportFragmentManager().beginTransaction()
           .setCustomAnimations(R.anim.slide_in_right, 0, //enter, exit, popEnter, popExit
             0, R.anim.slide_out_right)
           .add(R.id.content, fragment)
           .addToBackStack(null)
           .commit();
    }

    private void chooseBackupType()
    {
        try {
            final EngineService service = getEngineService();

            // If settings are already encrypted, the backup starts without asking. Otherwise the
            // encryption choice page opens, and its listener callbacks continue the flow.
            if (service.getSettings().isEncrypted())
                startBackup(null);
            else
                showFragment(new EncryptionChoiceFragment());
        } catch (EngineNullException e) {
            LogUtils.e(LOG_TAG, "onChoiceBackup", e);
        }
    }

    @Override
    public Toolbar setToolbar(View toolbar, CharSequence title)
    {
        Toolbar result = super.setToolbar(toolbar, title);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow when an action bar exists.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        return result;
    }

    @Override
    public void onEncryptedSelected()
    {
        showFragment(PasswordFragment.newInstance(false));
    }

    @Override
    public void onUnencryptedSelected()
    {
        startBackup(null);
    }

    @Override
    public void onPasswordEntered(String pwd)
    {
        startBackup(pwd);
    }
}
