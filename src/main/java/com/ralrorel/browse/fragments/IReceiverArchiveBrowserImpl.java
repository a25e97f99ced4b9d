package com.ralrorel.browse.fragments;

import com.ralrorel.adapters.items.BrowseContainer;
import com.ralrorel.adapters.items.DesktopArchiveItem;
import com.ralrorel.adapters.items.GroupType;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.IReceiverArchiveBrowser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hands the computers' backups of files and folders to ArchiveBrowserFragment (DESKTOP group) as
 * the engine finds them, then the end of the listing. Nothing is handed over once cancelled.
 * IReceiverMachineItemImpl does the same with the backups of whole computers.
 */
class IReceiverArchiveBrowserImpl implements IReceiverArchiveBrowser {
    private final ArchiveBrowserFragment mFragment;
    private final List<BrowseContainer> mItems = new ArrayList<>();
    private volatile boolean mCancelled;

    IReceiverArchiveBrowserImpl(ArchiveBrowserFragment fragment) {
        mFragment = fragment;
    }

    void cancel() {
        mCancelled = true;
    }

    @Override
    public void onReceive(AndroidDesktopArchiveBrowser archive) {
        if (mCancelled) {
            return;
        }
        BrowseContainer container = new BrowseContainer(GroupType.DESKTOP, new DesktopArchiveItem(archive));
        mItems.add(container);
        mFragment.onListProgress(Collections.singletonList(container), DesktopArchiveItem.class);
    }

    @Override
    public void onFinish() {
        if (!mCancelled) {
            mFragment.finishBrowse(mItems, DesktopArchiveItem.class);
        }
    }
}
