/*
 * Serves a tabbed pager from two lists it was given. The fragment list alone sets the page count,
 * and each position reads its fragment and its title from the same index.
 */
package com.belredor.smart.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments, each titled by the title at the same position.
 */
public class BalanceDetailViewPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;
    private List<String> titleList;

    public BalanceDetailViewPageAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException if titleList is shorter than fragmentList, because
        // getCount uses only fragmentList.
        return titleList.get(position);
    }
}
