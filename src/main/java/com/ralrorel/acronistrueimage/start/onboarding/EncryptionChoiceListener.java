package com.ralrorel.acronistrueimage.start.onboarding;

/**
 * The host of EncryptionChoiceFragment is told which kind of backup the user picked.
 */
public interface EncryptionChoiceListener {
    /**
     * The user wants the backup protected by a password.
     */
    void onEncryptedSelected();

    /**
     * The user wants the backup without a password.
     */
    void onUnencryptedSelected();
}
