/*
 * Shows the lamp alarm settings and writes each change straight to shared preferences. initView
 * reads the four stored values to fill the switch and three text rows. After that, the switch
 * listener saves the switch state, and each row click opens a list dialog that updates the row's
 * text and saves the picked value. Each of the three choose methods calls checkSafeSwitch first.
 * That call only shows a warning when the switch is off; it does not stop the dialog from opening.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.util.ShareKey;
import com.belredor.smart.util.SharePreferenceUtil;
import com.belredor.smart.util.ToastUtil;

public class LampSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private Switch switchSafe;
    private TextView tvVibrate;
    private TextView tvDuration;
    private TextView tvAudioType;
    /**
     * Labels for the audio type, kept in the order whose index is stored under lampAudioType. Both
     * initView and chooseAudioType index this array, so reordering it changes which saved number
     * maps to which label.
     */
    final String[] typeItems = new String[]{"红色级别", "空军雷达", "危险紧急", "防空警报"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp_setting);
        initView();
    }

    /**
     * 切换页面
     *
     * @param context
     */
    public static void gotoActivity(Context context) {
        context.startActivity(new Intent(context, LampSettingActivity.class));
    }

    private void initView() {
        setTitle("灯具设置");
        switchSafe = findViewById(R.id.switchSafe);
        tvVibrate = findViewById(R.id.tvVibrate);
        tvDuration = findViewById(R.id.tvDuration);
        tvAudioType = findViewById(R.id.tvAudioType);
        switchSafe.setOnCheckedChangeListener(this);
        tvVibrate.setOnClickListener(this);
        tvDuration.setOnClickListener(this);
        tvAudioType.setOnClickListener(this);

        // The stored values are read after the listeners are attached. If setChecked below changes
        // the switch, onCheckedChanged fires and writes back the same value just read.
        boolean switchSafe = SharePreferenceUtil.getBoolean(ShareKey.lampSwitchSafe);
        boolean vibrate = SharePreferenceUtil.getBoolean(ShareKey.lampVibrate);
        String durationString = SharePreferenceUtil.getString(ShareKey.lampDurationString);
        int audioType = SharePreferenceUtil.getInt(ShareKey.lampAudioType);

        this.switchSafe.setChecked(switchSafe);
        tvVibrate.setText(vibrate ? "开启" : "关闭");
        tvDuration.setText(durationString);
        // The saved audio type is a list position written by chooseAudioType, turned back into its
        // label here.
        tvAudioType.setText(typeItems[audioType]);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchSafe:
                SharePreferenceUtil.putBoolean(ShareKey.lampSwitchSafe, isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvVibrate:
                chooseVibrate();
                break;
            case R.id.tvDuration:
                chooseDuration();
                break;
            case R.id.tvAudioType:
                chooseAudioType();
                break;
            default:
                break;
        }
    }

    /**
     * Warns but does not block: every caller goes on to open its dialog whether or not the switch
     * is on.
     */
    private void checkSafeSwitch() {
        if (!switchSafe.isChecked()) {
            ToastUtil.showWarning("安防警报未开启");
        }
    }

    /**
     * 选择震动
     */
    private void chooseVibrate() {
        checkSafeSwitch();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("震动");
        final String[] vibrateItems = {"开启", "关闭"};
        builder.setItems(vibrateItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tvVibrate.setText(vibrateItems[which]);
                // The first item means on, so picking it stores true and picking the second stores
                // false.
                boolean lampVibrate = which == 0;
                SharePreferenceUtil.putBoolean(ShareKey.lampVibrate, lampVibrate);
            }
        });
        builder.show();
    }

    /**
     * 持续时间
     */
    private void chooseDuration() {
        checkSafeSwitch();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("持续时间");
        final String[] durationItems = {"5秒钟", "10秒钟", "15秒钟", "30秒钟", "1分钟", "5分钟", "10分钟"};
        // Seconds for each label, matched by index with durationItems. For example, the fifth item
        // stores 60 and the sixth stores 60 * 5 = 300, so both arrays must keep the same length
        // and order.
        final int[] durationSecond = {
                5,
                10,
                15,
                30,
                60,
                60 * 5,
                60 * 10
        };
        builder.setItems(durationItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tvDuration.setText(durationItems[which]);
                // Both forms are saved. initView reads back only the label to fill the row, while
                // the seconds go under their own key.
                SharePreferenceUtil.putInt(ShareKey.lampDurationInt, durationSecond[which]);
                SharePreferenceUtil.putString(ShareKey.lampDurationString, durationItems[which]);
            }
        });
        builder.show();
    }

    /**
     * 语音类型
     */
    private void chooseAudioType() {
        checkSafeSwitch();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("语音类型");
        builder.setItems(typeItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tvAudioType.setText(typeItems[which]);
                // The list position itself is stored, which initView later maps back to a label
                // through typeItems.
                SharePreferenceUtil.putInt(ShareKey.lampAudioType, which);
            }
        });
        builder.show();
    }

}
