package com.ralrorel.backup;

/**
 * The host of a page that owns the toolbar; the page asks it to show its title again.
 */
public interface ToolbarHolder {
    void refreshToolbar();
}
