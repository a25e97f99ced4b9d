/*
 * Shows a swipeable pager of full-size photo and video pages, starting at the index passed to
 * getInstance. onActivityCreated borrows the item list from the live PhotoGridFragment instance,
 * so pages follow the grid's order. With no grid alive the list is null and the pager has no
 * pages. The first layout pass and each page change ask the host activity, when it is a
 * ToolbarHolder, to refresh its toolbar, and resolveTitle supplies the current item's display name
 * for it. onViewCreated must run before onActivityCreated, because the latter uses the pager found
 * in the former.
 */
package com.ralrorel.browse.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.ImagesViewActivity;
import com.ralrorel.backup.DirectoryPageListener;
import com.ralrorel.backup.ToolbarHolder;
import com.ralrorel.browse.items.PhotoItem;
import com.ralrorel.engine.ProviderItem;

import java.util.List;

/**
 * Provides ViewPager for displaying images list
 */

public class ImagesViewFragment extends Fragment implements IPhotoItemsHolder, DirectoryPageListener {
    private ViewPager mViewPager;
    private FragmentAdapter mAdapter;

    /**
     * The index goes into the arguments bundle, so it survives fragment recreation, and
     * onActivityCreated reads it back as the starting page; for example, getInstance(3) opens on
     * the fourth item.
     */
    public static ImagesViewFragment getInstance(int photoItemIndex) {
        ImagesViewFragment imagesViewFragment = new ImagesViewFragment();

        Bundle args = new Bundle();
        args.putInt(ImagesViewActivity.EXTRA_POSITION, photoItemIndex);
        imagesViewFragment.setArguments(args);

        return imagesViewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's own root layout params are not resolved against a parent;
        // the fragment machinery attaches the returned view.
        return inflater.inflate(R.layout.fragment_images_view, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.pager);

        // Once the pager is laid out with its pages, the host's toolbar shows the current photo's
        // title. Runs once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // setCurrentItem reports onPageSelected only when the page actually changes, so a
                // start at index 0 is never reported there; this first-layout hook covers the
                // starting page.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                refreshHostToolbar();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing key reads as 0, so the pager then opens on the first item.
        int startingPosition = getArguments().getInt(ImagesViewActivity.EXTRA_POSITION);

        List items = null;
        // sInstance is set in the grid's onCreate and cleared in its onDestroy, so items stay null
        // whenever no grid is alive.
        if (PhotoGridFragment.sInstance != null) {
            items = PhotoGridFragment.sInstance.getItems();
        }

        // Pages are fragments nested inside this one, so they belong to the child fragment
        // manager.
        mAdapter = new FragmentAdapter(items, getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // When another photo is paged to, the host's toolbar shows its title.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshHostToolbar();
            }
        });

        // The divider drawable fills the margin set on the next line, between adjacent pages.
        mViewPager.setPageMarginDrawable(R.drawable.viewpager_divider);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.screen_edge_margin));
        // This must follow setAdapter, because without an adapter ViewPager ignores the call; an
        // index past the end is clamped to the last page.
        mViewPager.setCurrentItem(startingPosition);
    }

    /**
     * The host's toolbar shows the current photo's title.
     */
    private void refreshHostToolbar() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarHolder) {
            ((ToolbarHolder) activity).refreshToolbar();
        }
    }

    @Override
    public CharSequence resolveTitle() {
        // When there is no list, the title is the empty string rather than null.
        return getCurrentPhotoItem() != null ? getCurrentPhotoItem().getDisplayName() : "";
    }

    @Override
    public List getItems() {
        return mAdapter.getItems();
    }

    @Override
    public PhotoItem getCurrentPhotoItem() {
        // Indexes the adapter's list with the pager's current page, so the result is the item on
        // screen; it is null only when that list is null.
        return getItems() != null ? (PhotoItem)getItems().get(mViewPager.getCurrentItem()) : null;
    }

    /**
     * One detail page per item, in the list's order; only the pages near the current one are kept.
     * A null list gives no pages.
     */
    private static class FragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Raw list shared with the grid; each element is cast to PhotoItem when its page is built.
         */
        private final List mItems;

        FragmentAdapter(List items, FragmentManager fragmentManager) {
            super(fragmentManager);
            mItems = items;
        }

        @Override
        public Fragment getItem(int position) {
            // VIDEOS items get a video detail page and every other kind gets a photo page; both
            // receive the item's asset browser under "asset_browser".
            PhotoItem item = (PhotoItem) mItems.get(position);
            BaseMediaDetailFragment fragment = item.getProviderItem() == ProviderItem.VIDEOS
                    ? new VideoDetailFragment() : new PhotoDetailFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("asset_browser", item.getAssetBrowser());
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of failing.
            return mItems != null ? mItems.size() : 0;
        }

        List getItems() {
            return mItems;
        }
    }
}
