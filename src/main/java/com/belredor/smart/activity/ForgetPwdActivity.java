/*
 * Shows the change-password layout under its title. gotoActivity is the static way to open it, and
 * the screen adds no listeners or logic beyond setting that title.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belredor.smart.R;

public class ForgetPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initView();
    }

    public static void gotoActivity(Context context) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        setTitle(getString(R.string.change_password));
    }
}
