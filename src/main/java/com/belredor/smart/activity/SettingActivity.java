/*
 * Shows the general settings page, whose only handled row opens the language picker.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.belredor.smart.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
    }

    public static void gotoActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        // The title comes from a string resource rather than an extra, so gotoActivity needs no
        // arguments.
        setTitle(getString(R.string.general));
        rlLanguage = findViewById(R.id.rlLanguage);
        rlLanguage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view id falls through the switch with no effect.
        switch (v.getId()) {
            case R.id.rlLanguage:// 进入语言选择界面
                LanguageActivity.gotoActivity(SettingActivity.this);
                break;
        }
    }
}
