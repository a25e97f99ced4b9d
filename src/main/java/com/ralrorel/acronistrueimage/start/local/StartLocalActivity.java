/*
 * Hosts the local backend setup pages: a how-to page, a sign-in page and a camera scan page. The
 * "startHowTo" extra decides both the first page and how back behaves. Camera scanning is gated on
 * the runtime CAMERA permission. A grant sets a flag in onRequestPermissionsResult, and
 * onPostResume consumes it to open the scan page, so the fragment transaction runs once the
 * activity is resumed rather than inside the permission callback. connectBackend builds a backend
 * entry point and signs in through the engine from engineManager.
 */
package com.ralrorel.acronistrueimage.start.local;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.start.StartBaseActivity;
import com.ralrorel.acronistrueimage.start.listeners.LocalStartListener;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.engine.credentials.BackendEntryPoint.BackendEntryPointType;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.AppStartUtils;

import org.json.JSONObject;

public class StartLocalActivity extends StartBaseActivity implements LocalStartListener
{
    /**
     * Set only by a granted permission result. It is read and reset in onPostResume so the scan
     * page opens once per grant.
     */
    private boolean cameraPermissionGranted = false;

    /**
     * Creates the launch intent. showHowTo selects the first page and makes back return to the
     * start screen.
     */
    public static Intent newIntent(Context context, boolean showHowTo)
    {
        Intent intent = new Intent(context, StartLocalActivity.class);
        intent.putExtra("startHowTo", showHowTo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The first page is added only on a fresh start; after recreation the fragment manager
        // restores the current page.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.content, createContentFragment()).commit();
    }

    private Fragment createContentFragment()
    {
        Intent intent = getIntent();
        // A missing intent or a missing extra falls back to the sign-in page.
        return (intent != null && intent.getBooleanExtra("startHowTo", false))
                ? HowToFragment.newInstance()
                : LocalSignInFragment.newInstance();
    }

    @Override
    public void showHowTo()
    {
        showFragment(HowToFragment.newInstance(), "howTo");
    }

    @Override
    public void scanWithCamera()
    {
        // If the permission is granted, the scan page opens at once. Otherwise a request with code
        // 0 goes out, and its answer arrives in onRequestPermissionsResult, which does not check
        // the code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            showFragment(ScanFragment.newInstance(), "signScan");
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
    }

    @Override
    public void connectBackend(String login, Credentials credentials, JSONObject discoveryConfig, boolean disableSsl)
    {
        try {
            // The entry point is built from the login with the global router type, a fixed true
            // flag and the caller's SSL choice. The discovery config is attached before
            // signInBackend reads the entry point.
            BackendEntryPoint backendEntryPoint = new BackendEntryPoint(login, BackendEntryPointType.GLOBAL_ROUTER_SERVER, true, disableSsl);
            backendEntryPoint.setDiscoveryConfig(discoveryConfig);
            engineManager.getEngine().signInBackend(credentials, backendEntryPoint);
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // An empty result array, as for an interrupted request, is ignored. Only the first entry
        // is examined, because only CAMERA is requested.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraPermissionGranted = true;
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.local_backup_cant_use_camera)
                        .setPositiveButton(R.string.settings_button, this::openAppSettings)
                        .setNegativeButton(R.string.cancel_button, null)
                        .show();
            }
        }
    }

    void openAppSettings(DialogInterface dialog, int which)
    {
        AppStartUtils.startAppSettings(this);
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        if (cameraPermissionGranted) {
            // The flag is cleared before scanWithCamera, which checks the permission again before
            // opening the scan page.
            cameraPermissionGranted = false;
            scanWithCamera();
        }
    }

    @Override
    public void onBackPressed()
    {
        // When the activity was opened with the how-to page, back goes to the start screen and
        // this activity finishes. Otherwise normal back-stack handling applies.
        if (getIntent() != null && getIntent().getBooleanExtra("startHowTo", false)) {
            AppStartUtils.startStartActivity(this);
            finish();
        }
        else {
            super.onBackPressed();
        }
    }
}
