/*
 * Hosts the four main tab pages under a bottom navigation bar and starts the P2P SDK on a
 * background thread. The pages are created once in initFragments. Selecting a tab hides whichever
 * pages are visible and shows the chosen one, adding it the first time, so each page keeps its
 * state while hidden. The selected position is remembered so that a tap on the title bar's right
 * button is posted as a RightIconEvent carrying it. AccountUtil's init flag is false while the SDK
 * thread runs and true once it ends.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.belredor.smart.R;
import com.belredor.smart.entity.RightIconEvent;
import com.belredor.smart.fragment.MainDeviceFragment;
import com.belredor.smart.fragment.MainHomeFragment;
import com.belredor.smart.fragment.MainMineFragment;
import com.belredor.smart.fragment.MainSceneFragment;
import com.belredor.smart.util.AccountUtil;
import com.belredor.smart.util.EventBusUtil;
import com.belredor.smart.util.LogUtil;
import com.p2p.pppp_api.PPCS_APIs;

import java.util.ArrayList;
import java.util.List;

import me.sugarkawhi.bottomnavigationbar.BottomNavigationBar;
import me.sugarkawhi.bottomnavigationbar.BottomNavigationEntity;

public class MainActivity extends BaseActivity {

    /**
     * fragment controller
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    private List<String> tabNames;
    private BottomNavigationBar bottomNavigationBar;

    /**
     * Index of the last selected tab, read by right so subscribers can tell which page's button
     * was tapped.
     */
    private int fragmentPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Nothing is restored: the pages are built fresh below, so none of the old ones comes back
        // beside them (a language change recreates this screen).
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // initFragments runs first so fragmentList is filled before initView hooks up the select
        // listener and selects the first tab.
        initFragments();
        initView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("准备初始化SDK");
                // The flag is cleared before the SDK work and set only after it, so a reader of
                // the flag can tell whether the SDK call has finished.
                AccountUtil.setInitP2pSdk(false);
                // The init string is sent NUL-terminated: the '\0' added here becomes a trailing
                // zero byte in getBytes.
                String initString = "YOUR_PPCS_INIT_STRING" + '\0';
                // DeInitialize runs before Initialize so each creation of this screen starts the
                // SDK over. Both return codes are only logged, and the ready flag is set whatever
                // they report.
                int deinitialize = PPCS_APIs.PPCS_DeInitialize();
                int initialize = PPCS_APIs.PPCS_Initialize(initString.getBytes());
                LogUtil.i("deInitialize:" + deinitialize);
                LogUtil.i("initialize:" + initialize);
                LogUtil.i("初始化SDK结束");
                AccountUtil.setInitP2pSdk(true);
            }
        }).start();
    }

    /**
     * 切换页面
     *
     * @param context
     */
    public static void gotoActivity(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    private void initView() {
        // 初始化名称
        tabNames = new ArrayList<>();
        tabNames.add(getString(R.string.home));
        tabNames.add(getString(R.string.device));
        tabNames.add(getString(R.string.scene));
        tabNames.add(getString(R.string.mine));
        // The title starts as the first tab name, matching the tab selected at the end of this
        // method.
        setTitle(tabNames.get(0));
        // 隐藏左侧按钮
        getTitleBar().hideLeftIcon();
        // 底部导航栏
        bottomNavigationBar = findViewById(R.id.bottomNavigationBar);
        bottomNavigationBar.setEntities(getEntities());
        bottomNavigationBar.setBnbItemSelectListener(selectListener);
        bottomNavigationBar.setCurrentPosition(0);
    }


    /**
     * 右侧按钮被点击
     *
     * @param view
     */
    @Override
    public void right(View view) {
        RightIconEvent rightIconEvent = new RightIconEvent();
        rightIconEvent.setPosition(fragmentPosition);
        EventBusUtil.post(rightIconEvent);
    }

    private void initFragments() {
        fragmentList.add(new MainHomeFragment());
        fragmentList.add(new MainDeviceFragment());
        fragmentList.add(new MainSceneFragment());
        fragmentList.add(new MainMineFragment());
    }

    private List<BottomNavigationEntity> getEntities() {
        List<BottomNavigationEntity> bottomNavigationEntityList = new ArrayList<>();
        bottomNavigationEntityList.add(new BottomNavigationEntity(tabNames.get(0), R.drawable.icon_tab_home_focus, R.drawable.icon_tab_home));
        bottomNavigationEntityList.add(new BottomNavigationEntity(tabNames.get(1), R.drawable.icon_tab_device_focus, R.drawable.icon_tab_device));
        bottomNavigationEntityList.add(new BottomNavigationEntity(tabNames.get(2), R.drawable.icon_tab_scene_focus, R.drawable.icon_tab_scene));
        bottomNavigationEntityList.add(new BottomNavigationEntity(tabNames.get(3), R.drawable.icon_tab_mine_focus, R.drawable.icon_tab_mine));
        return bottomNavigationEntityList;
    }

    BottomNavigationBar.IBnbItemSelectListener selectListener = new BottomNavigationBar.IBnbItemSelectListener() {//底部导航按钮点击监听

        @Override
        public void onBnbItemSelect(int position) {
            fragmentPosition = position;
            // The mine tab, position 3, shows the message icon on the right; every other tab shows
            // the add icon.
            if (position == 3) {
                getTitleBar().setRightIcon(R.drawable.icon_msg);
            } else {
                getTitleBar().setRightIcon(R.drawable.icon_add);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            setTitle(tabNames.get(position));
            // Hiding every visible page first leaves only the chosen one shown once the
            // transaction commits.
            hideFragment(transaction);
            // A page is added to the tabs container only the first time. After that it is shown
            // again rather than built anew.
            if (fragmentList.get(position).isAdded()) {
                transaction.show(fragmentList.get(position));
            } else {
                transaction.add(R.id.tabs, fragmentList.get(position));
            }
            // commitAllowingStateLoss lets a tab switch go through even after the state is saved.
            // The cost is that this change can be lost if the state is restored.
            transaction.commitAllowingStateLoss();
        }
    };

    private void hideFragment(FragmentTransaction transaction) {
        for (Fragment fragment : fragmentList) {
            if (fragment != null && fragment.isVisible()) {
                transaction.hide(fragment);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 监听返回键，回到桌面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen and is consumed, so this screen is not finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goLauncher();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goLauncher() {
        Intent intent = new Intent();
        // ACTION_MAIN with CATEGORY_HOME starts the device's home screen, the same way the
        // launcher is reached.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }


    /**
     * Shows a dialog built around the brightness layout with only a title. No buttons or listeners
     * are wired to the dialog here.
     */
    private void dialogChoice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请调整亮度");
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_lamp_brightness, null);
        builder.setView(view);
        builder.show();
    }

}
