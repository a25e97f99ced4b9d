/*
 * Supplies the start screen's swipeable intro pages from three parallel arrays of resource IDs.
 * getCount follows titleIds. getItem builds a PageFragment for a position from the entries at that
 * index and passes the IDs through its arguments, so the page can rebuild its view from them.
 */
package com.ralrorel.acronistrueimage.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.abc.R;

/**
 * The intro pages of the start screen: page i shows icon i, title i and description i.
 */
class StartPagerAdapter extends FragmentPagerAdapter {
    /**
     * All three arrays are read at the same index, so iconIds and descIds need at least as many
     * entries as titleIds; with three titles and two icons, page 2 fails.
     */
    private final int[] iconIds;
    private final int[] titleIds;
    private final int[] descIds;

    StartPagerAdapter(FragmentManager fragmentManager, int[] iconIds, int[] titleIds, int[] descIds) {
        super(fragmentManager);
        this.iconIds = iconIds;
        this.titleIds = titleIds;
        this.descIds = descIds;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
        // each position gets one page built here.
        return PageFragment.newInstance(iconIds[position], titleIds[position], descIds[position]);
    }

    @Override
    public int getCount() {
        return titleIds.length;
    }

    /**
     * A public static class with the default constructor, which the system needs in order to
     * recreate the page.
     */
    public static class PageFragment extends Fragment {
        static PageFragment newInstance(int iconId, int titleId, int descId) {
            // The IDs go into the arguments rather than fields, so they survive the system
            // recreating the page.
            Bundle args = new Bundle();
            args.putInt("icon", iconId);
            args.putInt("title", titleId);
            args.putInt("desc", descId);
            PageFragment fragment = new PageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.start_page, container, false);
            ((ImageView) view.findViewById(R.id.page_icon)).setImageResource(getArguments().getInt("icon"));
            ((TextView) view.findViewById(R.id.page_title)).setText(getArguments().getInt("title"));
            ((TextView) view.findViewById(R.id.page_desc)).setText(getArguments().getInt("desc"));
            return view;
        }
    }
}
