package com.ralrorel.browse.items;

import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.IDeviceBrowser;

import java.util.Date;
import java.util.List;

/**
 * A folder or file of a computer archive's tree. A folder keeps its browser (made on first use
 * from its parent's), its children once listed and the first row shown when it was left.
 */
public class DirectoryItem {
    private final AndroidDesktopArchiveBrowser mParent;
    private final String mName;
    private final boolean mDirectory;
    private final long mSize;
    private final Date mModified;
    private IDeviceBrowser mBrowser;
    private List mChildren;
    private int mTopVisibleChild;

    /**
     * The root folder of an archive, opened by browser.
     */
    public DirectoryItem(IDeviceBrowser browser, String name) {
        mParent = null;
        mBrowser = browser;
        mName = name;
        mDirectory = true;
        mSize = 0;
        mModified = null;
    }

    /**
     * A child of the folder that parent browses.
     */
    public DirectoryItem(AndroidDesktopArchiveBrowser parent, String name, boolean directory, long size, Date modified) {
        mParent = parent;
        mName = name;
        mDirectory = directory;
        mSize = size;
        mModified = modified;
    }

    public String getName() {
        return mName;
    }

    public boolean isDirectory() {
        return mDirectory;
    }

    public long getSize() {
        return mSize;
    }

    public Date getModified() {
        return mModified;
    }

    /**
     * The folder's browser; null for a file.
     */
    public IDeviceBrowser getBrowser() {
        if (mBrowser == null && mDirectory && mParent != null) {
            mBrowser = mParent.getChildBrowser(mName);
        }
        return mBrowser;
    }

    public List getChildren() {
        return mChildren;
    }

    public void setChildren(List children) {
        mChildren = children;
    }

    public int getTopVisibleChild() {
        return mTopVisibleChild;
    }

    public void setTopVisibleChild(int topVisibleChild) {
        mTopVisibleChild = topVisibleChild;
    }

    /**
     * Releases the folder's browser (a child folder makes a new one when opened again) and, with
     * withChildren, those of its listed children.
     */
    public void disposeBrowsers(boolean withChildren) {
        if (withChildren && mChildren != null) {
            for (Object child : mChildren) {
                ((DirectoryItem) child).disposeBrowsers(false);
            }
        }
        if (mBrowser instanceof AndroidDesktopArchiveBrowser) {
            ((AndroidDesktopArchiveBrowser) mBrowser).Dispose();
            if (mParent != null) {
                mBrowser = null;
            }
        }
    }

    @Override
    public String toString() {
        return mName;
    }
}
