/*
 * Turns a promotion list into PromotionTab pages for the promotions ViewPager, one page per
 * promotion. setMobilePromotions rebuilds the pages, and when it gets a non-null list with no
 * entries it adds one placeholder page with id 0. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged makes the pager drop its current pages and take fresh ones from getItem.
 */
package com.ralneza.carwashconnector;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.ralneza.carwashconnector.database.MobilePromotion;

import java.util.ArrayList;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class PromotionsPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Rebuilt from scratch on every setMobilePromotions call.
     */
    ArrayList<PromotionTab> tabs = new ArrayList<>();

    public PromotionsPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position)
    {
        // Positions beyond the page list give null.
        if(position < tabs.size()) {
            return tabs.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    public void setMobilePromotions(ArrayList<MobilePromotion> mobilePromotions)
    {
        tabs.clear();
        // A null list clears all pages and adds no placeholder.
        if(mobilePromotions != null) {
            for(MobilePromotion mp: mobilePromotions) {
                PromotionTab pt = PromotionTab.newInstance(mp.getId(), mp.getDownloadURL());
                // Set directly as well, because the argument value reaches the field only in
                // onCreate, and getItemId may need it before that.
                pt.setPromotionId(mp.getId());
                tabs.add(pt);
            }

            if(tabs.isEmpty()) {
                PromotionTab pt = PromotionTab.newInstance(0, "");
                pt.setPromotionId(0);
                tabs.add(pt);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter finds existing fragments by this id, so pages are keyed by
        // promotion id rather than by position.
        return tabs.get(position).getPromotionId();
    }

    @Override
    public int getItemPosition(Object object) {
        // refresh all fragments when data set changed
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every tab gets an empty title, so the tab strip shows no text.
        return "";
    }
}
