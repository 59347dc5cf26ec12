/*
 * A modal loading dialog with a transparent window, showing a wheel icon that spins endlessly
 * around its centre above a hint text. Both constructors build the same view and differ only in
 * the hint: the one-argument form always uses the default text, and the other uses the given tip
 * unless it is null or empty. Cancelling is disabled, so the back key and outside touches do not
 * close it and the owner must dismiss it from code.
 */
package com.belredor.smart.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredor.smart.R;

public class LoadingDialog extends AlertDialog {

    private static final int DURATION = 700; // 一个周期的时长为700ms

    public LoadingDialog(Context context) {
        super(context);
        Window window = getWindow();
        window.setBackgroundDrawable(null);
        window.setBackgroundDrawableResource(R.color.transparent);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_round_pro, null);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        TextView tvHint = view.findViewById(R.id.tvHint);

        tvHint.setText("请稍后...");
        this.setCanceledOnTouchOutside(true);
        ivIcon.setImageResource(R.drawable.icon_loading_wheel);
        // One turn goes from 0 to 359 degrees about the icon's centre at constant speed. With the
        // linear interpolator it lasts DURATION (700 ms) and repeats without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 359f
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(DURATION);// 设置动画持续时间
        rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
        rotateAnimation.setFillAfter(false);// 动画执行完后是否停留在执行完的状态
        rotateAnimation.setStartOffset(0L);// 执行前的等待时间

        ivIcon.setAnimation(rotateAnimation);

        // These override the earlier setCanceledOnTouchOutside(true), so the final state blocks
        // both the back key and outside touches.
        this.setCancelable(false);// 不能取消
        this.setCanceledOnTouchOutside(false);// 点击外部不能取消
        setView(view);
    }

    public LoadingDialog(Context context, String tip) {
        super(context);
        Window window = getWindow();
        window.setBackgroundDrawable(null);
        window.setBackgroundDrawableResource(R.color.transparent);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_round_pro, null);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        TextView tvHint = view.findViewById(R.id.tvHint);

        // A null or empty tip falls back to the same default hint the one-argument constructor
        // uses.
        tvHint.setText(TextUtils.isEmpty(tip) ? "请稍后..." : tip);
        this.setCanceledOnTouchOutside(true);
        ivIcon.setImageResource(R.drawable.icon_loading_wheel);
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 359f
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(DURATION);// 设置动画持续时间
        rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
        rotateAnimation.setFillAfter(false);// 动画执行完后是否停留在执行完的状态
        rotateAnimation.setStartOffset(0L);// 执行前的等待时间

        ivIcon.setAnimation(rotateAnimation);

        this.setCancelable(false);// 不能取消
        this.setCanceledOnTouchOutside(false);// 点击外部不能取消
        setView(view);
    }
}
