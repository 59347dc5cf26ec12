/*
 * Personal settings screen whose only wired action is the about entry, which opens AboutActivity.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.belredor.smart.R;

/**
 * 设置
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvAbout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        initView();
    }

    public static void gotoActivity(Context context){
        context.startActivity(new Intent(context,PersonalCenterActivity.class));
    }

    private void initView() {
        setTitle("");
        tvAbout = findViewById(R.id.tvAbout);

        tvAbout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id ==R.id.tvAbout){
            AboutActivity.gotoActivity(this);
        }
    }
}
