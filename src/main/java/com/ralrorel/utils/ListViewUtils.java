package com.ralrorel.utils;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.ralrorel.abc.R;

/**
 * Common look of the app's list views.
 */
public class ListViewUtils {

    /**
     * Sets the app's row divider; with a footer, an empty footer view is added so the last row
     * gets its divider too. Call before the adapter is set.
     */
    public static void setDividerAndFooterView(ListView listView, boolean addFooter) {
        listView.setDivider(ContextCompat.getDrawable(listView.getContext(), R.drawable.list_divider));
        listView.setDividerHeight(listView.getResources().getDimensionPixelSize(R.dimen.list_divider_height));
        if (addFooter) {
            listView.setFooterDividersEnabled(true);
            listView.addFooterView(new View(listView.getContext()), null, false);
        }
    }
}
