/*
 * Feeds the login pager from the caller's fragment list. The list is kept by reference, not
 * copied. Page n is element n, and the page count is the list's size.
 */
package com.belredor.smart.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of LoginActivity, in list order.
 */
public class LoginFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public LoginFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
