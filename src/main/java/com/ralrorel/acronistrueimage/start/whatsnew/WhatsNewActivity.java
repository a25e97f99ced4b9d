/*
 * Shows the what's-new fragment in a toolbar layout and decides, through the shared boolean
 * preference "pref_show_whats_new_2", whether it should appear at all. It should appear only while
 * that flag is still true, an archive exists and the archive is not encrypted. Destroying the
 * activity clears the flag. onPasswordSet sets the archive password through the engine service,
 * recomputes the flag, then finishes and opens the main activity even if setting the password
 * failed. The title passed to setToolbar is kept so that each back stack change can reapply it.
 */
package com.ralrorel.acronistrueimage.start.whatsnew;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.Engine;
import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.acronistrueimage.ui.password.OnPasswordSetListener;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;

public class WhatsNewActivity extends Engine implements FragmentManager.OnBackStackChangedListener, OnPasswordSetListener {
	private static final String mainActivityClassName = MainActivity.class.getName();
	private CharSequence toolbarTitle;

	/**
	 * The flag defaults to true when unset. archiveExists and isEncrypted are queried once for the
	 * log and again for the result.
	 */
	public static boolean isWhatsNewRequired() {
		BackupHost backupHost = AppContextHolder.getComponent().getBackupHost();
		boolean showWhatsNew = AppHelper.getBooleanSharedPreference("pref_show_whats_new_2", true);
		if (showWhatsNew) {
			LogUtils.i(mainActivityClassName, "archiveExists: " + ServiceHelper.archiveExists(backupHost) + ", isEncrypted: " + ServiceHelper.isEncrypted(backupHost));
		}
		return showWhatsNew && ServiceHelper.archiveExists(backupHost) && !ServiceHelper.isEncrypted(backupHost);
	}

	public static void setShouldShow(boolean showWhatsNew) {
		AppHelper.getAppPreferences().edit().putBoolean("pref_show_whats_new_2", showWhatsNew).apply();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toolbar);
		showWhatsNewFragment();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The listener is added here and removed in onStop, so back stack changes that happen
		// while the activity is stopped do not redraw the toolbar.
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getSupportFragmentManager().removeOnBackStackChangedListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destruction, including after finish() in onPasswordSet, so the flag ends
		// up false either way.
		setShouldShow(false);
	}

	/**
	 * Показать список наших новых фич.
	 */
	private void showWhatsNewFragment() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, WhatsNewFragment.newInstance()).commit();
	}

	@Override
	public void onPasswordSet(String password) {
		// Any exception from setting the password or recomputing the flag is only logged, and the
		// activity still finishes and starts the main activity.
		try {
			getEngineService().setArchivePassword(password);
			setShouldShow(isWhatsNewRequired());
		} catch (Exception e) {
			LogUtils.e(mainActivityClassName, "onSetPassword", e);
		}
		finish();
		AppStartUtils.startMainActivity(getBaseContext());
	}

	@Override
	public Toolbar setToolbar(View toolbarContainer, CharSequence title) {
		// запомнить значение в побочном поле
		this.toolbarTitle = title;
		return super.setToolbar(toolbarContainer, title);
	}

	/**
	 * Вызывается при изменении состояния back stack.
	 */
	@Override
	public void onBackStackChanged() {
		// Reapplies the stored title to the whole window; until setToolbar has been called,
		// toolbarTitle is null.
		setToolbar(getWindow().getDecorView(), toolbarTitle);
	}
}
