/*
 * Browses the directory tree of a desktop archive in a RecyclerView. mStack holds the path from
 * the root to the current directory. browseDirectory either pushes a child, saving the parent's
 * first visible row, or, given null, pops back to the parent. Each DirectoryItem caches its
 * children, so returning to a directory with a cached non-empty list skips a new browse. The root
 * comes from retrieveDirectoryBrowser, which starts the device browser and asks it for the
 * archive's directory browser. Each listing is loaded by ChildrenDirectoryBrowseTask, and
 * finishBrowse stores a result on the top item and displays it. Clicks go to the host if it is a
 * DirectoryItemHandler, and toolbar refreshes if it is a ToolbarHolder.
 */
package com.ralrorel.browse.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.adapters.DirectoryBrowseAdapter;
import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.ui.base.BaseFragment;
import com.ralrorel.backup.DirectoryItemHandler;
import com.ralrorel.backup.DirectoryNavigator;
import com.ralrorel.backup.DirectoryPageListener;
import com.ralrorel.backup.ToolbarHolder;
import com.ralrorel.browse.items.DirectoryItem;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser.ArchiveType;
import com.ralrorel.engine.browse.wrappers.IDeviceBrowser;
import com.ralrorel.engine.browse.wrappers.IDeviceBrowser.BrowseType;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class DirectoryBrowseFragment
        extends BaseFragment
        implements DirectoryNavigator, DirectoryPageListener {

    final static String LOG_TAG = DirectoryBrowseFragment.class.getName();

    private IDeviceBrowser mDeviceBrowser;
    /**
     * Parsed from "backup_type" in onActivityCreated; it stays null when that argument is empty or
     * missing.
     */
    ArchiveType mArchiveType;
    String mBackupName;

    private RecyclerView mRecyclerView;
    View mProgressView;
    private View mEmptyView;

    /**
     * The top is always the directory being shown. finishBrowse and resolveTitle read it with
     * peek.
     */
    private final Stack mStack = new Stack();
    private DirectoryItemHandler mDataResolver;
    private DirectoryBrowseAdapter mDirectoryBrowseAdapter;

    private ToolbarHolder mToolbarHolder;

    /**
     * deviceBrowser is cast to Serializable to fit the Bundle. backupType is later passed to
     * ArchiveType.valueOf, so an unknown name throws IllegalArgumentException.
     */
    public static DirectoryBrowseFragment newInstance(IDeviceBrowser deviceBrowser, String backupName, String backupType) {
        final DirectoryBrowseFragment fragment = new DirectoryBrowseFragment();
        final Bundle args = new Bundle();

        args.putSerializable("device_browser", (Serializable) deviceBrowser);
        args.putString("backup_name", backupName);
        args.putString("backup_type", backupType);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both host interfaces are optional. A missing one leaves its field null, and each use
        // checks for null.
        if (context instanceof ToolbarHolder) {
            mToolbarHolder = (ToolbarHolder)context;
        }

        if (context instanceof DirectoryItemHandler) {
            mDataResolver = (DirectoryItemHandler)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_desktop_browse, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        mProgressView = view.findViewById(R.id.progressView);
        mEmptyView = view.findViewById(R.id.emptyView);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts empty; listings arrive later through setItems.
        mDirectoryBrowseAdapter = new DirectoryBrowseAdapter(getContext(), new ArrayList<>(), (clickKind, item) -> {
            // 0: the item itself was clicked, 1: its action was clicked
            switch (clickKind) {
            case 0:
                if (mDataResolver != null) {
                    mDataResolver.onItemClick((DirectoryItem) item);
                }
                break;
            case 1:
                if (mDataResolver != null) {
                    mDataResolver.onItemActionClick((DirectoryItem) item);
                }
                break;
            // Any other click kind is ignored.
            default:
                break;
            }
        });
        mRecyclerView.setAdapter(mDirectoryBrowseAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mDeviceBrowser = (IDeviceBrowser) getArguments().getSerializable("device_browser");
        mBackupName = getArguments().getString("backup_name");
        final String backupType = getArguments().getString("backup_type");
        if (!TextUtils.isEmpty(backupType)) {
            mArchiveType = ArchiveType.valueOf(backupType);
        }

        // The progress view stays up until finishBrowse hides it.
        mProgressView.setVisibility(View.VISIBLE);
        browse();
    }

    private void browse() {
        // With an empty stack the listing starts from the archive root; otherwise the current top
        // directory is listed again.
        if (mStack.isEmpty()) {
            retrieveDirectoryBrowser();
        } else {
            final DirectoryItem item = (DirectoryItem) mStack.peek();
            browseDirectory(item);
        }
    }

    private void retrieveDirectoryBrowser() {
        final IDeviceBrowser.BrowseType browseType = mDeviceBrowser.getBrowseType();
        // Only DESKTOP_ARCHIVE browsers start anything here; for other types nothing is loaded.
        if (BrowseType.DESKTOP_ARCHIVE == browseType) {
            // Runs once the device browser has started. The root is named after the backup and is
            // pushed by browseDirectory.
            mDeviceBrowser.start(() -> {
                final AndroidDesktopArchiveBrowser rootBrowser =
                        mDeviceBrowser.getDirectoryBrowser(mArchiveType, "");
                browseDirectory(new DirectoryItem(rootBrowser, mBackupName));
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mToolbarHolder != null) {
            mToolbarHolder.refreshToolbar();
        }
    }

    public void finishBrowse(List result) {
        LogUtils.d(LOG_TAG, "finishBrowse(list)");

        // Requires a non-empty stack; peek on an empty Stack throws EmptyStackException.
        DirectoryItem dirItem = (DirectoryItem)mStack.peek();
        // Caches the result on the current directory, so going back to it later can skip a new
        // browse.
        dirItem.setChildren(result);

        switchView(result);

        setItems(result);
        mProgressView.setVisibility(View.GONE);
        if (mToolbarHolder != null) {
            mToolbarHolder.refreshToolbar();
        }
    }

    private void setItems(List result) {
        mDirectoryBrowseAdapter.setItems(result);
        mDirectoryBrowseAdapter.notifyItemRangeChanged(0,result.size());
    }

    private void switchView(List result) {
        if (result.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public CharSequence resolveTitle() {
        // The backup name is the title at the root or before any browse; deeper, it is the current
        // directory's name.
        return mStack.isEmpty() ? mBackupName : ((DirectoryItem)mStack.peek()).getName();
    }

    @Override
    public boolean browseDirectory(DirectoryItem dirItem) {
        LogUtils.i(LOG_TAG, "browseDirectory="+dirItem);

        // Stops any fling before the list contents are replaced.
        mRecyclerView.stopNestedScroll();
        mRecyclerView.stopScroll();

        DirectoryItem item;
        if (dirItem == null) {
            // Going back: drop the current directory and show its parent
            if (!mStack.isEmpty()) {
                final DirectoryItem topDir =(DirectoryItem)mStack.pop();
                topDir.disposeBrowsers(true);
                topDir.setChildren(Collections.EMPTY_LIST);
            }

            // If the stack is now empty, false reports that there is no parent. For example, with
            // stack [root, A], the first back call shows root and returns true; the second pops
            // root and returns false.
            if (!mStack.isEmpty()) {
                item = (DirectoryItem)mStack.peek();
            } else {
                return false;
            }
        } else {
            // Saves the parent's first visible row before pushing, so coming back scrolls to where
            // the user was.
            if (!mStack.isEmpty()) {
                ((DirectoryItem)mStack.peek()).setTopVisibleChild(getCurrentPosition());
            }
            mStack.push(dirItem);
            item = dirItem;
        }

        // Clears the list and shows progress before either the cached path or the asynchronous
        // path fills it again.
        setItems(Collections.emptyList());
        if (mToolbarHolder != null) {
            mToolbarHolder.refreshToolbar();
        }
        mProgressView.setVisibility(View.VISIBLE);

        // A cached non-empty list is shown at once and restores the saved scroll row. An empty
        // cache counts as uncached, so an empty directory is browsed again each visit.
        if (item.getChildren() != null && !item.getChildren().isEmpty()) {
            LogUtils.i(LOG_TAG, "cached browseDirectory="+item);
            finishBrowse(item.getChildren());
            scrollToPosition(item.getTopVisibleChild());
        } else {
            LogUtils.i(LOG_TAG, "start browseDirectory="+item);
            final List list = new ArrayList();
            // Starts the item's browser first, then runs the task over it. The cast requires that
            // the browser be an AndroidDesktopArchiveBrowser.
            item.getBrowser().start(() -> {
                final ChildrenDirectoryBrowseTask browseTask = new ChildrenDirectoryBrowseTask(DirectoryBrowseFragment.this, list);
                browseTask.Execute((AndroidDesktopArchiveBrowser) item.getBrowser());
            });
        }

        // True means a directory is now being shown or loaded.
        return true;
    }

    @Override
    public void onDestroy() {
        // Browsers of listed items are disposed first, then those on the stack, and the device
        // browser is cancelled before the superclass call.
        disposeAdapter();
        disposeStack();
        mDeviceBrowser.cancel();
        super.onDestroy();
    }

    private void disposeStack() {
        while (!mStack.isEmpty()) {
            DirectoryItem item = (DirectoryItem)mStack.pop();
            item.disposeBrowsers(false);
        }
    }

    private void disposeAdapter() {
        if (mDirectoryBrowseAdapter != null) {
            for (int i = 0; i < mDirectoryBrowseAdapter.getItemCount(); i++) {
                final DirectoryItem item = mDirectoryBrowseAdapter.getItem(i);
                item.disposeBrowsers(false);
            }
        }
    }

    private int getCurrentPosition() {
        return UIHelper.getFirstVisibleItemPosition(mRecyclerView);
    }

    private void scrollToPosition(int scrollPosition) {
        final int adapterSize = mDirectoryBrowseAdapter.getItemCount();
        // Clamps the saved row to the adapter size: a saved 25 with 10 items becomes 10.
        final int position = scrollPosition > adapterSize ? adapterSize : scrollPosition;

        // Posted so the scroll runs after the view has handled the new items.
        mRecyclerView.post(() -> {
            final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

            // Skips NO_POSITION (-1), which the saved row holds when nothing was visible at save
            // time.
            if (layoutManager != null && layoutManager instanceof LinearLayoutManager && position != RecyclerView.NO_POSITION) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
            }
        });
    }
}
