/*
 * Shows the incoming-visitor screen with a wave around the head image and three actions. Refuse
 * closes the screen, shortcut opens a VisitorShortcutDialog, and answer opens the live
 * PlayActivity. initView hides the title bar, colours both system bars and starts the wave, which
 * onDestroy stops.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.util.OSUtil;
import com.belredor.smart.util.Util;
import com.belredor.smart.view.VisitorShortcutDialog;
import com.belredor.smart.view.VisitorWaveView;

/**
 * 访客界面
 */
public class VisitorActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivHeadImg;
    private TextView tvRefuse;
    private TextView tvShortcut;
    private TextView tvAnswer;
    private VisitorWaveView waveView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        initView();
    }

    public static void gotoActivity(Context context) {
        Intent intent = new Intent(context, VisitorActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        // Hides the title bar provided by BaseActivity and sets the status and navigation bar
        // colours directly.
        getTitleBar().hide();
        OSUtil.setStatusBarColor(this, Color.parseColor("#40424E"));
        OSUtil.setNavigationBarColor(this, Color.parseColor("#181C28"));
        ivHeadImg = findViewById(R.id.ivHeadImg);
        tvRefuse = findViewById(R.id.tvRefuse);
        tvShortcut = findViewById(R.id.tvShortcut);
        tvAnswer = findViewById(R.id.tvAnswer);
        waveView = findViewById(R.id.waveView);

        // #10FFFFFF is white at alpha 0x10, about 6% opacity. The radius starts at 35 dp converted
        // to pixels.
        waveView.setColor(Color.parseColor("#10FFFFFF"));
        waveView.setDuration(2000);
        waveView.setSpeed(1000);
        waveView.setInitialRadius(Util.dp2px(35));
        waveView.start();

        tvRefuse.setOnClickListener(this);
        tvShortcut.setOnClickListener(this);
        tvAnswer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRefuse: // 拒接
                finish();
                break;
            case R.id.tvShortcut: // 快捷
                VisitorShortcutDialog dialog = new VisitorShortcutDialog(this);
                dialog.show();
                // The window is fetched after show, and the transparent background is applied to
                // that window.
                Window window = dialog.getWindow();
                window.setBackgroundDrawableResource(R.color.transparent);
                break;
            case R.id.tvAnswer: // 接听
                // Answering leaves this screen on the back stack, so Back from the player returns
                // here.
                PlayActivity.gotoActivity(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the wave started in initView, then drops the reference.
        if (waveView != null) {
            waveView.stop();
            waveView = null;
        }
    }
}
