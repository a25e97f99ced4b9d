package com.ralrorel.browse.fragments;

import com.ralrorel.engine.browse.wrappers.IReceiverMachineItem;

/**
 * Hands the backups of whole computers to ArchiveBrowserFragment (DESKTOP group) as the engine
 * finds them, then the end of the listing, just as IReceiverArchiveBrowserImpl does with the
 * backups of files and folders. Nothing is handed over once cancelled.
 */
class IReceiverMachineItemImpl extends IReceiverArchiveBrowserImpl implements IReceiverMachineItem {
    IReceiverMachineItemImpl(ArchiveBrowserFragment fragment) {
        super(fragment);
    }
}
