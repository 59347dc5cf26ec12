/*
 * Entry screen that either forwards a logged-in user straight to MainActivity or shows login and
 * register pages in a ViewPager under a tab view. The tab view and pager are kept in step both
 * ways: a tab pick moves the pager, and a page swipe moves the tab. When storage, location or
 * microphone access is missing, a dialog explains it first and its submit button starts the
 * AndPermission request. The screen listens on EventBus for RegisterSuccess until onDestroy.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.belredor.smart.R;
import com.belredor.smart.adapter.LoginFragmentAdapter;
import com.belredor.smart.entity.RegisterSuccess;
import com.belredor.smart.fragment.LoginFragment;
import com.belredor.smart.fragment.RegisterFragment;
import com.belredor.smart.util.AccountUtil;
import com.belredor.smart.view.LoginTabView;
import com.belredor.smart.view.RequestPermissionDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AppCompatActivity {

    private LoginTabView tabLogin;
    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    private LoginFragmentAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // A logged-in user goes straight to the main screen and this one finishes, returning
        // before initView and the later setup run.
        if (AccountUtil.isLogin()) {
            MainActivity.gotoActivity(this);
            finish();
            return;
        }
        // initView must run before initFragment, which uses the viewPager and tabLogin found
        // there.
        initView();
        checkPermission();
        initFragment();
        EventBus.getDefault().register(LoginActivity.this);
    }

    /**
     * 切换页面
     *
     * @param context
     */
    public static void gotoActivity(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    private void initFragment() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new LoginFragment());
        // Page order sets the positions shared with the tab view: 0 is login, 1 is register.
        // onPageSelected and onSelect pass these same numbers.
        fragmentList.add(new RegisterFragment());
        adapter = new LoginFragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLogin.tabChange(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(LoginActivity.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterSuccess(RegisterSuccess event) {
        // Only tabChange is called here; the pager is not moved directly by this handler.
        tabLogin.tabChange(LoginTabView.TAB_LOGIN);
    }

    private LoginTabView.OnTabListener tabListener = new LoginTabView.OnTabListener() {

        @Override
        public void onSelect(int position) {
            viewPager.setCurrentItem(position);
        }

    };

    private void initView() {
        tabLogin = findViewById(R.id.tabLogin);
        viewPager = findViewById(R.id.viewPager);
        tabLogin.setOnTabListener(tabListener);
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // All three groups must already be granted to skip the dialog. If any is missing, the
        // explanation dialog comes first, and the system request starts only when its submit
        // button is pressed.
        boolean hasAllPermissions = AndPermission.hasPermissions(this, new String[][]{
                Permission.Group.STORAGE,
                Permission.Group.LOCATION,
                Permission.Group.MICROPHONE
        });
        if (hasAllPermissions) {
            // 已获得全部授权
        } else {
            // 用于申请权限
            final RequestPermissionDialog requestPermissionDialog = new RequestPermissionDialog(this);
            requestPermissionDialog.showDialog();
            requestPermissionDialog.setOnSubmitListener(new RequestPermissionDialog.OnSubmitListener() {
                @Override
                public void onClick() {
                    requestPermission();
                }
            });
        }
    }

    /**
     * 获取权限
     */
    private void requestPermission() {
        // The request starts without granted or denied callbacks, so the result is not acted on in
        // this screen.
        AndPermission.with(this)
                .runtime()
                .permission(
                        Permission.Group.STORAGE,
                        Permission.Group.LOCATION,
                        Permission.Group.MICROPHONE
                )
                .start();
    }

}
