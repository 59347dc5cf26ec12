/*
 * Hosts two fragments for adding a device in one container and switches between them with two tab
 * labels, plus a scan action in the title bar. onCreate must fill the fragment list before
 * defaultFragment, which reads it by index; list order makes index 0 the find fragment and index 1
 * the manual one. switchFragment recolours the labels, hides whichever fragment is visible and
 * then shows or adds the chosen one in a single transaction. The title bar's right action passes a
 * camera permission check before opening the scanner.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.fragment.AddDeviceFindFragment;
import com.belredor.smart.fragment.AddDeviceManualFragment;
import com.belredor.smart.util.PermissionUtil;
import com.belredor.smart.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvFind;
    private TextView tvManual;
    private FrameLayout tabs;
    /**
     * The index in this list is the tab position given to switchFragment; the fragments are
     * created once and reused on every switch.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        initFragments();
        initView();
        defaultFragment();
    }

    public static void gotoActivity(Context context) {
        Intent intent = new Intent(context, AddDeviceActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        setTitle(getString(R.string.add_device));
        getTitleBar().setRightIcon(R.drawable.icon_white_scan);
        tvFind = findViewById(R.id.tvFind);
        tvManual = findViewById(R.id.tvManual);
        tabs = findViewById(R.id.tabs);

        tvFind.setOnClickListener(this);
        tvManual.setOnClickListener(this);
    }

    /**
     * 初始化Fragment,添加到集合中
     */
    private void initFragments() {
        fragmentList.add(new AddDeviceFindFragment());
        fragmentList.add(new AddDeviceManualFragment());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFind:
                switchFragment(0);
                break;
            case R.id.tvManual:
                switchFragment(1);
                break;
        }
    }

    /**
     * 对Fragment进行转换
     */
    private void switchFragment(int position) {
        // Any position other than 0 gets the manual tab's colours, but get(position) below still
        // only accepts 0 or 1.
        if (position == 0) {
            tvFind.setTextColor(ContextCompat.getColor(AddDeviceActivity.this, R.color.colorAccent));
            tvManual.setTextColor(ContextCompat.getColor(AddDeviceActivity.this, R.color.gray));
        } else {
            tvFind.setTextColor(ContextCompat.getColor(AddDeviceActivity.this, R.color.gray));
            tvManual.setTextColor(ContextCompat.getColor(AddDeviceActivity.this, R.color.colorAccent));
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Hiding first leaves only the chosen fragment visible; a fragment not yet added reports
        // isVisible false, so it is skipped.
        hideFragment(transaction);

        // isAdded chooses between showing an existing fragment and attaching it the first time, so
        // a fragment is never added twice to the container.
        if (fragmentList.get(position).isAdded()) {
            transaction.show(fragmentList.get(position));
        } else {
            transaction.add(R.id.tabs, fragmentList.get(position));
        }

        // commitAllowingStateLoss lets the switch go through even after state has been saved,
        // though the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏所有的Fragment
     */
    private void hideFragment(FragmentTransaction transaction) {
        for (Fragment fragment : fragmentList) {
            if (fragment != null && fragment.isVisible()) {
                transaction.hide(fragment);
            }
        }
    }

    /**
     * 设置默认Fragment
     */
    private void defaultFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Opens on the manual fragment (index 1) without touching the label colours, so they keep
        // their layout values until a tab is first tapped.
        transaction.add(R.id.tabs, fragmentList.get(1));
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void right(View v) {
        // Overrides BaseActivity's empty right hook to start the scan.
        scanQRCode();
    }

    private void scanQRCode() {
        PermissionUtil.with(this).checkCamera(new PermissionUtil.CallBack() {
            @Override
            public void onSucceed() {
                // The scan result only appears in a toast; nothing here stores it or adds a device
                // from it.
                ScanActivity.gotoActivity(activity, getString(R.string.add_device), new ScanActivity.CallBack() {
                    @Override
                    public void onSuccess(String result) {
                        ToastUtil.showSuccess(result);
                    }
                });
            }

            @Override
            public void onFailed() {
                ToastUtil.showFailed(getString(R.string.error));
            }
        });
    }
}
