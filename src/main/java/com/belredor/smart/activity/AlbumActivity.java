/*
 * Shows screenshots and videos as two swipeable pages under matching tabs. Entry goes through
 * gotoActivity, which opens the screen only after the storage permission check succeeds and
 * otherwise shows a failure toast. initTabLayout builds the two tab titles, creates one fragment
 * per page in the same order and keeps the tab strip and the pager in step with a listener on each
 * side.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import com.belredor.smart.R;
import com.belredor.smart.adapter.BalanceDetailViewPageAdapter;
import com.belredor.smart.fragment.AlbumImageFragment;
import com.belredor.smart.fragment.AlbumVideoFragment;
import com.belredor.smart.util.PermissionUtil;
import com.belredor.smart.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        initView();
        initTabLayout();
    }

    /**
     * The same Context both requests permission and starts the activity; if permission fails, the
     * screen never opens.
     */
    public static void gotoActivity(Context context) {
        PermissionUtil.with(context).checkStorage(new PermissionUtil.CallBack() {
            @Override
            public void onSucceed() {
                Intent intent = new Intent(context, AlbumActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onFailed() {
                ToastUtil.showFailed(context.getString(R.string.permission_fail_storage));
            }
        });
    }

    private void initView() {
        setTitle(getString(R.string.my_album));
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
    }


    /**
     * 初始化TabLayout
     */
    private void initTabLayout() {

        // One title list feeds both the tabs and the adapter, so index 0 is screenshots and index
        // 1 is video in both places.
        List<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.screenshot));
        titleList.add(getString(R.string.video));

        tabLayout.addTab(tabLayout.newTab().setText(titleList.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titleList.get(1)));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        int textNormalColor = ContextCompat.getColor(this, R.color.gray);
        int textColorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        // Gray for unselected tab text; the primary colour marks the selected tab's text and its
        // indicator.
        tabLayout.setTabTextColors(textNormalColor, textColorPrimary);
        tabLayout.setSelectedTabIndicatorColor(textColorPrimary);

        AlbumImageFragment imageFragment = new AlbumImageFragment();
        AlbumVideoFragment videoFragment = new AlbumVideoFragment();
        List<Fragment> fragmentList = new ArrayList<>();

        fragmentList.add(imageFragment);
        fragmentList.add(videoFragment);

        BalanceDetailViewPageAdapter viewPageAdapter = new BalanceDetailViewPageAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(viewPageAdapter);
        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both fragments built instead of recreating them
        // on each swipe.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab here fires onTabSelected, which sets the same page again;
                // setting the page that is already current does not raise another page change, and
                // reselecting a selected tab goes to onTabReselected, so the two listeners do not
                // loop.
                viewPager.setCurrentItem(position);
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }
}
