package com.ralrorel.restore;

/**
 * A screen whose content can be restored (the contact, calendar and detail screens).
 */
public interface Restorable {
    void restore();
}
