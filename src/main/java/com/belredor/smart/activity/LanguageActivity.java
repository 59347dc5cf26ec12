/*
 * Offers three language choices and applies the picked one through LanguageUtil. Each row click
 * maps to a Locale constant and is passed to changeLanguage. That method stops with a warning when
 * updateLocale reports no change. Otherwise it has every other open screen recreated, shows a
 * success toast and sets this screen's title again.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.util.ActivityManagerUtil;
import com.belredor.smart.util.LanguageUtil;
import com.belredor.smart.util.ToastUtil;

import java.util.Locale;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvZhCn;
    private TextView tvZhTw;
    private TextView tvEn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initView();
    }

    /**
     * 切换页面
     *
     * @param context
     */
    public static void gotoActivity(Context context) {
        context.startActivity(new Intent(context, LanguageActivity.class));
    }

    private void initView() {
        setTitle(getString(R.string.language));
        tvZhCn = findViewById(R.id.tvZhCn);
        tvZhTw = findViewById(R.id.tvZhTw);
        tvEn = findViewById(R.id.tvEn);

        tvZhCn.setOnClickListener(this);
        tvZhTw.setOnClickListener(this);
        tvEn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvZhCn: // 中文
                changeLanguage(LanguageUtil.LOCALE_SIMPLIFIED_CHINESE);
                break;
            case R.id.tvZhTw: // 繁体中文
                changeLanguage(LanguageUtil.LOCALE_TRADITIONAL_CHINESE);
                break;
            case R.id.tvEn: // 英语
                changeLanguage(LanguageUtil.LOCALE_ENGLISH);
                break;
            default:
                break;
        }
    }

    /**
     * 改变语言设置
     *
     * @param locale
     */
    private void changeLanguage(Locale locale) {
        // When updateLocale returns false, only the warning is shown and no screen is rebuilt.
        boolean isUpdated = LanguageUtil.updateLocale(this, locale);
        if (!isUpdated) {
            ToastUtil.showWarning(getString(R.string.no_need_to_change));
            return;
        }
        // 重建其他
        ActivityManagerUtil.getInstance().recreateAllOtherActivity(this);
        // 修改信息
        ToastUtil.showSuccess(getString(R.string.change_of_language));
        setTitle(getString(R.string.language));
    }

}
