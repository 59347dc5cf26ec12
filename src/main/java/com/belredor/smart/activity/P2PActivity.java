/*
 * Hosts three P2P fragments behind a bottom navigation bar and swaps them in one container.
 * initFragments fills the fragment list before initView builds the tab names and bar entities.
 * This lets the selection listener index fragmentList and tabNames by the same position. Each
 * selection hides the visible fragments and then shows the chosen one, or adds it on first use.
 * The last selected position is kept so the title bar's right icon can post an event naming the
 * current tab.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belredor.smart.R;
import com.belredor.smart.entity.RightIconEvent;
import com.belredor.smart.fragment.P2PConnectFragment;
import com.belredor.smart.fragment.P2PDeviceFragment;
import com.belredor.smart.fragment.P2PReadWriteFragment;
import com.belredor.smart.util.EventBusUtil;

import java.util.ArrayList;
import java.util.List;

import me.sugarkawhi.bottomnavigationbar.BottomNavigationBar;
import me.sugarkawhi.bottomnavigationbar.BottomNavigationEntity;

/**
 * P2P
 */
public class P2PActivity extends BaseActivity {

    private BottomNavigationBar bottomNavigationBar;
    private List<String> tabNames;
    /**
     * Order must match tabNames and getEntities, because the selection listener uses one position
     * for all three.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Last selected tab, starting at 0. right reads it.
     */
    private int fragmentPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p);
        initFragments();
        initView();
    }

    public static void gotoActivity(Context context){
        context.startActivity(new Intent(context,P2PActivity.class));
    }

    private void initView() {
        tabNames = new ArrayList<>();
        tabNames.add("");
        tabNames.add("");
        tabNames.add("");
        // The title starts with the first tab, matching setCurrentPosition(0) below.
        setTitle(tabNames.get(0));
        bottomNavigationBar = findViewById(R.id.bottomNavigationBar);
        bottomNavigationBar.setEntities(getEntities());
        bottomNavigationBar.setBnbItemSelectListener(selectListener);
        bottomNavigationBar.setCurrentPosition(0);
    }

    @Override
    public void right(View view) {
        RightIconEvent event = new RightIconEvent();
        event.setPosition(fragmentPosition);
        EventBusUtil.post(event);
    }


    private void initFragments() {

        fragmentList.add(new P2PDeviceFragment());
        fragmentList.add(new P2PConnectFragment());
        fragmentList.add(new P2PReadWriteFragment());
    }


    private List<BottomNavigationEntity> getEntities() {
        List<BottomNavigationEntity> mEntities = new ArrayList<>();
        mEntities.add(new BottomNavigationEntity(tabNames.get(0), R.drawable.icon_tab_home_focus, R.drawable.icon_tab_home));
        mEntities.add(new BottomNavigationEntity(tabNames.get(1), R.drawable.icon_tab_device_focus, R.drawable.icon_tab_device));
        mEntities.add(new BottomNavigationEntity(tabNames.get(2), R.drawable.icon_tab_scene_focus, R.drawable.icon_tab_scene));
        return mEntities;
    }

    /**
     * Hides every fragment that is currently visible. This way only the one shown afterwards stays
     * on screen.
     */
    private void hideFragment(FragmentTransaction ft) {
        for (Fragment fragment : fragmentList) {
            if (fragment != null) {
                if (fragment.isVisible()) {
                    ft.hide(fragment);
                }
            }
        }
    }

    BottomNavigationBar.IBnbItemSelectListener selectListener= new BottomNavigationBar.IBnbItemSelectListener() {
        @Override
        public void onBnbItemSelect(int bottomNavigationPosition) {
            fragmentPosition =bottomNavigationPosition;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            setTitle(tabNames.get(bottomNavigationPosition));
            hideFragment(ft);
            // Fragments are added to R.id.tabs lazily on first selection and only shown
            // afterwards. For example, choosing tab 2 first adds P2PReadWriteFragment; going back
            // to 0 hides it and shows or adds P2PDeviceFragment.
            if (fragmentList.get(bottomNavigationPosition).isAdded()) {
                ft.show(fragmentList.get(bottomNavigationPosition));
            } else {
                ft.add(R.id.tabs, fragmentList.get(bottomNavigationPosition));
            }
            // commitAllowingStateLoss does not throw if the activity state was already saved, but
            // the change may then be lost on restore.
            ft.commitAllowingStateLoss();
        }
    };


}
