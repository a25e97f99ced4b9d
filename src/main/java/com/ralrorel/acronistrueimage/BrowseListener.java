package com.ralrorel.acronistrueimage;

/**
 * The contact and calendar lists as their BrowseActivity sees them: selectable for restore.
 */
public interface BrowseListener extends RestoreSelectable {
}
