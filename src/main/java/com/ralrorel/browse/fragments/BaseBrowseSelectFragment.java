/*
 * Base for list fragments that select browse items for restore. onActivityCreated reads a device
 * browser and a restore-supported flag from the arguments. setListAdapter keeps the adapter as a
 * BaseBrowseSelectAdapter, and the selection and restore-mode methods forward to it while updating
 * the popup title of the hosting BrowseActivity. Subclasses supply the empty-state icon; an id of
 * zero or less skips the extra empty view. Any method that uses mBaseBrowseSelectAdapter needs
 * setListAdapter to have been called first.
 */
package com.ralrorel.browse.fragments;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.BrowseActivity;
import com.ralrorel.acronistrueimage.RestoreSelectable;
import com.ralrorel.adapters.BaseBrowseSelectAdapter;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.ListViewUtils;

import java.util.HashMap;

public abstract class BaseBrowseSelectFragment extends ListFragment implements RestoreSelectable {
	protected AndroidDeviceBrowser mDeviceBrowser;
	protected BaseBrowseSelectAdapter mBaseBrowseSelectAdapter;
	protected boolean mIsRestore;
	protected boolean mRestoreSupported;
	private View mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		if (root != null) {
			View list = root.findViewById(android.R.id.list);
			// The empty layout is added as a sibling of the list only when the list's parent is a
			// ViewGroup and the icon id is positive; otherwise mEmptyView stays null.
			if (list != null && list.getParent() instanceof ViewGroup && getEmptyIconId() > 0) {
				ViewGroup parent = (ViewGroup) list.getParent();
				mEmptyView = inflater.inflate(R.layout.list_content_empty, parent, false);
				parent.addView(mEmptyView);
				((ImageView) mEmptyView.findViewById(R.id.empty_icon)).setImageResource(getEmptyIconId());
			}
		}
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// Arguments must be present and hold an AndroidDeviceBrowser under "device_browser"; a
		// missing "restore_supported" reads as false.
		mDeviceBrowser = (AndroidDeviceBrowser) bundle.getSerializable("device_browser");
		mRestoreSupported = bundle.getBoolean("restore_supported", false);
	}

	@Override
	public void setListAdapter(ListAdapter adapter) {
		super.setListAdapter(adapter);
		// The cast fails for any adapter that is not a BaseBrowseSelectAdapter, and a null adapter
		// fails on isEmpty below.
		mBaseBrowseSelectAdapter = (BaseBrowseSelectAdapter) adapter;

		// The empty view is only ever hidden here, and only if the adapter already has items when
		// it is set.
		if (!mBaseBrowseSelectAdapter.isEmpty() && mEmptyView != null) {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (shouldSetDividerAndFooter()) {
			ListViewUtils.setDividerAndFooterView(this.getListView(), showDivider());
		}
	}

	@Override
	public void setRestoreMode(boolean isOn) {
		// The host activity must be a BrowseActivity. The popup title is refreshed only when
		// restore mode is switched on.
		mIsRestore = isOn;
		((BrowseActivity) getActivity()).setRestoreMode(isOn);
		mBaseBrowseSelectAdapter.setRestoreMode(isOn);
		if (mIsRestore) {
			setPopupMenuTitle();
		}
		mBaseBrowseSelectAdapter.notifyDataSetChanged();
	}

	@Override
	public HashMap getSelectedItems() {
		return mBaseBrowseSelectAdapter.getSelectedItems();
	}

	@Override
	public boolean isRestorePossible() {
		return mBaseBrowseSelectAdapter.isRestorePossible();
	}

	@Override
	public void selectAll() {
		mBaseBrowseSelectAdapter.selectAll();
		setPopupMenuTitle();
	}

	public void setPopupMenuTitle() {
		((BrowseActivity) getActivity()).setPopupTitle(AppHelper.getSelectedTitle(mBaseBrowseSelectAdapter.getSelectedItemsCount()));
	}

	/**
	 * Subclasses return false to keep the list's default divider and footer.
	 */
	public boolean shouldSetDividerAndFooter() {
		return true;
	}

	public boolean showDivider() {
		return true;
	}

	public abstract int getEmptyIconId();
}
