/*
 * Shows a small popup menu with three ways to add a device, and a tap on any of them dismisses it.
 * The scan option asks PermissionUtil for camera access and, once that is granted, opens
 * ScanActivity and shows the scanned string as a success toast. The manual option only shows a
 * toast.
 */
package com.belredor.smart.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.activity.ScanActivity;
import com.belredor.smart.util.PermissionUtil;
import com.belredor.smart.util.ToastUtil;

public class AddDevicePopup extends PopupWindow implements View.OnClickListener {

    private View view;
    private TextView tvScan;
    private TextView tvLan;
    private TextView tvHand;

    private Activity activity;

    /**
     * The popup wraps its content, is focusable and outside-touchable, and has a transparent
     * background drawable, so a touch outside closes it. The layout is inflated without a parent
     * because the PopupWindow hosts it.
     */
    public AddDevicePopup(Activity activity) {
        super(activity);
        this.activity = activity;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = LayoutInflater.from(activity).inflate(R.layout.popup_add_device, null, false);
        setContentView(view);
        initView();
    }

    private void initView() {
        tvScan = view.findViewById(R.id.tvScan);
        tvLan = view.findViewById(R.id.tvLan);
        tvHand = view.findViewById(R.id.tvHand);
        tvScan.setOnClickListener(this);
        tvLan.setOnClickListener(this);
        tvHand.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvScan:
                // scan() only starts the asynchronous permission check, so the popup closes at
                // once while the permission prompt or the scanner takes over.
                scan();
                dismiss();
                break;
            case R.id.tvLan:
                dismiss();
                break;
            case R.id.tvHand:
                ToastUtil.show("手动添加");
                dismiss();
                break;
        }
    }

    private void scan(){
        PermissionUtil.with(activity).checkCamera(new PermissionUtil.CallBack() {
            @Override
            public void onSucceed() {
                // Runs only after camera permission is granted; the scan result comes back through
                // this callback and is shown as a success toast.
                ScanActivity.gotoActivity(activity, "添加设备", new ScanActivity.CallBack() {
                    @Override
                    public void onSuccess(String url) {
                        ToastUtil.showSuccess(url);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }
}
