/*
 * Base for the app's screens: it locks portrait, registers each instance with ActivityManagerUtil
 * for its lifetime, wraps content in a vertical root so a title bar can be placed above it, and
 * provides a shared loading dialog. setContentView has to run before setTitle or getTitleBar,
 * because the title bar is added lazily into the root that setContentView creates. On Android O
 * and later, the base context is rebuilt with the locale from LanguageUtil before the activity
 * attaches to it.
 */
package com.belredor.smart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belredor.smart.R;
import com.belredor.smart.util.ActivityManagerUtil;
import com.belredor.smart.util.LanguageUtil;
import com.belredor.smart.view.LoadingDialog;
import com.belredor.smart.view.TitleBar;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    private Dialog dialog;
    private LinearLayout rootView;
    /**
     * Set to this in onCreate so subclasses can reach the activity inside anonymous listeners; it
     * is null before onCreate runs.
     */
    public Activity activity;
    private TitleBar titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = this;
        ActivityManagerUtil.getInstance().addActivity(this);
    }

    /**
     * 左边按钮(返回键)
     *
     * @param view 按钮
     */
    public void finish(View view) {
        finish();
    }

    /**
     * 右边按钮(可重写)
     *
     * @param view 按钮
     */
    public void right(View view) {

    }

    /**
     * 添加TitleBar
     */
    private void addTitleBar() {
        // Inflated without a parent, so the bar's root layout params are not applied; index 0
        // places it above the content.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_base, null, false);
        rootView.addView(view, 0);

        titleBar = view.findViewById(R.id.titleBar);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clears android.R.id.content and puts in a new vertical LinearLayout, so a second call
        // drops the earlier content along with any title bar already added.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        viewGroup.removeAllViews();
        rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        viewGroup.addView(rootView);

        LayoutInflater.from(this).inflate(layoutResID, rootView, true);
    }

    /**
     * 设置标题
     *
     * @param title 标题内容
     */
    public void setTitle(String title) {
        // The first call inflates and inserts the title bar; rootView must already exist from
        // setContentView, or addTitleBar throws a NullPointerException.
        if (titleBar == null) {
            addTitleBar();
        }
        titleBar.getTitleBar().setTitle(title);
    }

    public TitleBar getTitleBar() {
        if (titleBar == null) {
            addTitleBar();
        }
        return titleBar;
    }

    /**
     * 显示加载弹框
     */
    public void showLoadingDialog() {
        // The dialog is created once and reused until dismissLoadingDialog clears it.
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示加载弹框
     *
     * @param hint 提示内容
     */
    public void showLoadingDialog(String hint) {
        // The hint is used only when a new dialog is created; if one is left from an earlier call,
        // its original text stays.
        if (dialog == null) {
            dialog = new LoadingDialog(this, hint);
        }
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 关闭加载弹框
     */
    public void dismissLoadingDialog() {
        // Clearing the field after dismissal makes the next show build a fresh dialog; while the
        // activity is finishing, nothing is dismissed.
        if (!isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the locale change applies to every resource this activity looks
        // up.
        Context newContext = languageWork(newBase);
        super.attachBaseContext(newContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagerUtil.getInstance().removeActivity(this);
    }

    /**
     * 语言设置
     *
     * @param context Context
     */
    private Context languageWork(Context context) {
        // Below API 26 the context passes through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return updateResources(context);
        }
        return context;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Context updateResources(Context context) {
        Resources resources = context.getResources();
        Locale locale = LanguageUtil.getLocale(context);
        // A null locale from LanguageUtil keeps the system configuration.
        if (locale == null) {
            return context;
        }

        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // A one-entry LocaleList replaces the whole preferred-locale list, not only its first
        // entry.
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

}
