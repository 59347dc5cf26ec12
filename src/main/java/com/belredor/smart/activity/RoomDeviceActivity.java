/*
 * Shows a room's devices under a title chosen by the caller. Tapping the doorbell row opens the
 * live PlayActivity, and tapping the camera row opens LampActivity.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.belredor.smart.R;

/**
 * 房间设备界面
 * 点击"智能门铃"进入视频播放界面，点击"摄像头"进入灯界面。
 */
public class RoomDeviceActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlDoorbell;
    private RelativeLayout rlCamera;

    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_device);
        initView();
        getBundle();
    }

    private void getBundle() {
        // Expects to be started through gotoActivity: for an intent without extras, getExtras
        // returns null, and the screen title comes only from the title extra.
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        setTitle(title);
    }


    /**
     * title: 页面标题
     */
    public static void gotoActivity(Context context, String title) {
        Intent intent = new Intent(context, RoomDeviceActivity.class);
        // The title travels as the title extra and is read back in getBundle.
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private void initView() {
        rlDoorbell = findViewById(R.id.rlDoorbell);
        rlCamera = findViewById(R.id.rlCamera);
        rlDoorbell.setOnClickListener(this);
        rlCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlDoorbell:// 智能门铃
                PlayActivity.gotoActivity(this);
                break;
            case R.id.rlCamera://智能摄像头
                LampActivity.gotoActivity(this);
                break;

        }
    }
}
