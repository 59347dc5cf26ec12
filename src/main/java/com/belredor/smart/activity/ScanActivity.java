/*
 * Scans a QR code with the back camera and hands the first accepted result to a callback supplied
 * by the caller. gotoActivity checks its arguments and camera permission, then stores the callback
 * and title in static fields that the new instance reads. onStart configures the reader and starts
 * the camera, onResume and onPause start and stop it, and a window focus change starts a looping
 * scan-line animation. onQRCodeRead ignores text that fails RegexUtil.isQRCode; otherwise it marks
 * the points, fires the callback once and finishes.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.PermissionUtil;
import com.belredor.smart.util.RegexUtil;
import com.belredor.smart.util.ToastUtil;
import com.belredor.smart.view.ScanPointsView;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

/**
 * 扫描二维码
 */
public class ScanActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener, View.OnClickListener {
    private QRCodeReaderView qrView;
    private ScanPointsView pointView;
    private RelativeLayout rlCenter;
    private ImageView ivScanLine;
    private TextView tvLight;
    private TextView tvTitle;
    private TextView tvMenu;
    private boolean isLight;//闪光灯是否开启
    /**
     * Rebuilt on each focus change so that its travel distance matches the current height of
     * rlCenter.
     */
    private TranslateAnimation verticalAnimation;// 上下移动的动画

    /**
     * Static so the static gotoActivity can hand them to the new instance. Only one scan is
     * pending at a time: a later launch overwrites both. They are cleared in onDestroy once the
     * screen finishes, and kept when it is only recreated.
     */
    private static CallBack scanCallBack;
    private static String pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        initView();
    }


    public static void gotoActivity(final Context context, final String title, final CallBack callBack) {
        // A null context, empty title or null callback aborts with a log line. The toast needs a
        // context, so it is skipped when the context is the missing value.
        if (context == null ||
                TextUtils.isEmpty(title) || callBack == null) {
            if (context != null) {
                ToastUtil.show(context.getString(R.string.parameter_error));
            }
            LogUtil.i("参数有误");
            return;
        }
        PermissionUtil.with(context).checkCamera(new PermissionUtil.CallBack() {
            @Override
            public void onSucceed() {
                // The statics are written only once permission is granted, immediately before the
                // launch, so a denied request leaves any earlier values in place.
                scanCallBack = callBack;
                pageTitle = title;
                Intent intent = new Intent(context, ScanActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onFailed() {
                ToastUtil.showFailed(context.getString(R.string.permission_fail_camera));
            }
        });
    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        tvMenu = findViewById(R.id.tvMenu);
        tvTitle.setText(pageTitle);
        tvMenu.setVisibility(View.GONE);

        qrView = findViewById(R.id.qrView);
        pointView = findViewById(R.id.pointView);
        rlCenter = findViewById(R.id.rlCenter);
        ivScanLine = findViewById(R.id.ivScanLine);
        tvLight = findViewById(R.id.tvLight);

        tvLight.setOnClickListener(this);
        tvMenu.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reader setup repeats on every start: autofocus every 2000 ms, this activity as listener,
        // back camera, then the camera starts.
        qrView.setAutofocusInterval(2000L);
        qrView.setOnQRCodeReadListener(this);
        qrView.setBackCamera();
        qrView.startCamera();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLight://开关闪光灯
                switchLight();
                break;
        }
    }

    /**
     * 开关闪光灯
     */
    private void switchLight() {
        isLight = !isLight;
        // The torch follows the toggled flag, and the label and top icon swap to offer the
        // opposite action.
        qrView.setTorchEnabled(isLight);
        if (isLight) {
            tvLight.setText(getString(R.string.close_flashlight));
            Drawable topDrawable = getResources().getDrawable(R.drawable.icon_flash_light_on);
            // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
            // to the minimum size first; without them the icon would not appear.
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            tvLight.setCompoundDrawables(null, topDrawable, null, null);
        } else {
            tvLight.setText(getString(R.string.open_flashlight));
            Drawable topDrawable = getResources().getDrawable(R.drawable.icon_flash_light_off);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            tvLight.setCompoundDrawables(null, topDrawable, null, null);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (qrView != null) {
            qrView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (qrView != null) {
            qrView.stopCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (qrView != null) {
            qrView = null;
        }
        if (pointView != null) {
            pointView = null;
        }
        if (isFinishing() && pageTitle != null) {
            pageTitle = null;
        }
        if (isFinishing() && scanCallBack != null) {
            scanCallBack = null;
        }
        if (verticalAnimation != null) {
            verticalAnimation = null;
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on both focus gain and loss. By then rlCenter has been laid out, whereas its height
        // would still be 0 in onCreate.
        scanLineAnimation();
    }

    /**
     * @param text   扫码结果
     * @param points 扫描点
     */
    @Override
    public void onQRCodeRead(String text, PointF[] points) {// 读取到码
        // Rejected text leaves the screen open and the camera scanning for the next read.
        if (!RegexUtil.isQRCode(text)) {
            return;
        }
        if (pointView != null && points != null) {
            pointView.setPoints(points);
        }


        // Cleared after the first call, so further reads delivered before finish takes effect
        // cannot invoke it again.
        if (scanCallBack != null) {
            LogUtil.i("识别结果：" + text);
            scanCallBack.onSuccess(text);
            scanCallBack = null;
        }
        finish();
    }


    /**
     * 扫描线动画
     */
    private void scanLineAnimation() {
        // Moves the line straight down from 0 to the height of rlCenter, for example 600 px over
        // 1500 ms, then jumps back and repeats without end.
        verticalAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, rlCenter.getHeight());
        verticalAnimation.setDuration(1500);
        verticalAnimation.setFillAfter(true);
        verticalAnimation.setFillBefore(true);
        verticalAnimation.setRepeatMode(Animation.RESTART);
        verticalAnimation.setRepeatCount(Animation.INFINITE);
        ivScanLine.startAnimation(verticalAnimation);
    }


    /**
     * Receives the decoded text that passed RegexUtil.isQRCode, at most once per launch.
     */
    public interface CallBack {
        void onSuccess(String result);
    }


}
