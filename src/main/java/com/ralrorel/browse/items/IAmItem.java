package com.ralrorel.browse.items;

import com.ralrorel.exceptions.NativeBrowseException;

import java.util.Date;

/**
 * An archive in the backups list: a mobile device's backup or a computer's.
 */
public interface IAmItem {
    String getName();

    /**
     * Null when the engine did not tell.
     */
    Date getLastBackup();

    /**
     * Whether the archive is encrypted; with checkEntered, false once its password was accepted
     * in this session.
     */
    boolean isPasswordRequired(boolean checkEntered);

    /**
     * Checks the password through the engine, which keeps an accepted one for browsing. Blocks:
     * call it off the UI thread.
     */
    boolean checkPassword(String password);

    /**
     * Whether this app may delete the archive.
     */
    boolean allowToDelete();

    /**
     * Deletes the archive. Blocks: call it off the UI thread. A wrong password throws
     * NativeInvalidCredentialsException.
     */
    void deleteArchive(String password) throws NativeBrowseException;

    /**
     * Opens the archive's content again, now with the password accepted since.
     */
    void refreshDeviceBrowser();

    /**
     * Releases the browsers of the archive's content.
     */
    void disposeBrowsers();
}
