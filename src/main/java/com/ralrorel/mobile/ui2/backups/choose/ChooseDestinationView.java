/*
 * Declares the calls a destination-choosing screen must answer: showing the destination list or an
 * empty state, ending loading, reporting errors and messages, and closing.
 */
package com.ralrorel.mobile.ui2.backups.choose;

import com.ralrorel.mobile.ui2.BaseView;
import com.ralrorel.mobile.ui2.ErrorDialogs;

import java.util.List;

public interface ChooseDestinationView extends ErrorDialogs, BaseView {
    void closeScreen();

    void hideLoading();

    void showDestinations(List<DestinationItem> items);

    void showEmptyState();

    void showError(Throwable error);

    void showMessage(String title, String message);
}
