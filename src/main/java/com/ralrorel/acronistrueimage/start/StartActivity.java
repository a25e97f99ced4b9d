/*
 * Shows a swipeable intro pager with a dot indicator, plus two buttons that open the cloud or
 * local backup setup. Pages come from three index-aligned resource arrays: page i uses iconIds[i],
 * titleIds[i] and descIds[i]. onCreate inflates the layout, finds the views and then builds the
 * pager, in that order. The dot count is taken from the adapter, and a StartPageChangeListener
 * that receives this activity is attached to the pager.
 */
package com.ralrorel.acronistrueimage.start;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.Engine;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.widgets.DotNavigator;

/**
 * Screen with intro pages and buttons that allow to set up backup.
 */
public class StartActivity extends Engine
{
    private static final String LOG_TAG = StartActivity.class.getName();

    private ViewPager pager;

    DotNavigator dotNavigator;

    /**
     * These three arrays must keep the same length and order, because the adapter pairs them by
     * index. A page added to one array needs an entry in the other two.
     */
    private final int[] iconIds = {R.drawable.ic_onboarding_anywhere_ref,
            R.drawable.ic_onboarding_protected_ref,
            R.drawable.ic_onboarding_local_and_cloud_ref,
            R.drawable.ic_onboarding_all_data_ref,
            R.drawable.ic_onboarding_continuous_ref,
            R.drawable.ic_onboarding_faster_ref
    };

    private final int[] titleIds = {R.string.anywhere_title,
            R.string.protected_title,
            R.string.local_and_cloud_title,
            R.string.all_data_title,
            R.string.continuous_title,
            R.string.faster_title
    };

    private final int[] descIds = {R.string.anywhere_desc,
            R.string.protected_desc,
            R.string.local_and_cloud_desc,
            R.string.all_data_desc,
            R.string.continuous_desc,
            R.string.faster_desc
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "--------------------------------------------- onCreate");

        setContentView(R.layout.activity_start_page);
        // initViews must run before setupPager, because setupPager dereferences pager and
        // dotNavigator.
        initViews();
        setupPager();
    }

    private void initViews()
    {
        pager = (ViewPager) findViewById(R.id.pager);
        dotNavigator = (DotNavigator) findViewById(R.id.dot_navigator);
        findViewById(R.id.backup_to_cloud).setOnClickListener(this::onCloudButtonClick);
        findViewById(R.id.backup_to_local).setOnClickListener(this::onLocalButtonClick);
    }

    void onCloudButtonClick(View v)
    {
        AppStartUtils.startStartCloudActivity(this);
    }

    void onLocalButtonClick(View v)
    {
        AppStartUtils.startStartLocalActivity(this, true);
    }

    private void setupPager()
    {
        // The adapter uses the support fragment manager, so each page is hosted as a fragment.
        PagerAdapter adapter = new StartPagerAdapter(getSupportFragmentManager(), iconIds, titleIds, descIds);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new StartPageChangeListener(this));
        dotNavigator.setItemResId(R.drawable.dot_navigator_radiobutton);
        // The dot count follows the adapter's page count, so it stays correct if the arrays
        // change. Dot 0 is checked to match the pager's first page.
        dotNavigator.setItemCount(adapter.getCount());
        dotNavigator.setCheckedItemIndex(0);
    }
}
