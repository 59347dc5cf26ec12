/*
 * Lets the user pick a lamp's on and off times with one 24-hour time picker, and sends them out as
 * a LampTimingEvent when the title bar's right button is tapped. Tapping the open or close row
 * sets isOpenTime and highlights that row's label. The picker listener then writes the picked time
 * into whichever row is selected, both as text and as a TimeUtil timestamp for today's date.
 * initView starts both times at the current minute, so an untouched row still has a value when
 * right posts the event and closes the screen.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belredor.smart.R;
import com.belredor.smart.entity.LampTimingEvent;
import com.belredor.smart.util.EventBusUtil;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.TimeUtil;
import com.belredor.smart.util.ToastUtil;

import java.util.Calendar;

public class LampTimingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlRepeat;
    private TextView tvRepeat;
    private TextView tvOpenText;
    private RelativeLayout rlOpenTime;
    private TextView tvOpenTime;
    private TextView tvCloseText;
    private RelativeLayout rlCloseTime;
    private TextView tvCloseTime;
    private TimePicker timePicker;
    /**
     * Selects which row the picker edits: true for the open time, false for the close time. It
     * starts on the open row.
     */
    private boolean isOpenTime = true;
    /**
     * openTime and closeTime are the values sent in the event. initView fills both, and the picker
     * listener overwrites only the selected one.
     */
    private long openTime;
    private long closeTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp_timing);
        initView();
    }

    /**
     * 切换页面
     *
     * @param context
     */
    public static void gotoActivity(Context context) {
        context.startActivity(new Intent(context, LampTimingActivity.class));
    }

    @Override
    public void right(View view) {
        LampTimingEvent lampTimingEvent = new LampTimingEvent();
        // The repeat value is fixed at 1 here; tapping the repeat row only shows a warning toast.
        lampTimingEvent.setRepeat(1);
        // Each is the time its row shows: the time the screen opened, or the one picked for it.
        lampTimingEvent.setOpenTime(openTime);
        lampTimingEvent.setCloseTime(closeTime);
        // The event is the only way the times leave this screen, since nothing is saved locally
        // before finish.
        EventBusUtil.post(lampTimingEvent);
        finish();
    }

    private void initView() {
        setTitle("定时设置");
        getTitleBar().setRightText("确认");
        timePicker = findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        rlRepeat = findViewById(R.id.rlRepeat);
        tvRepeat = findViewById(R.id.tvRepeat);
        rlOpenTime = findViewById(R.id.rlOpenTime);
        tvOpenText = findViewById(R.id.tvOpenText);
        tvOpenTime = findViewById(R.id.tvOpenTime);
        rlCloseTime = findViewById(R.id.rlCloseTime);
        tvCloseText = findViewById(R.id.tvCloseText);
        tvCloseTime = findViewById(R.id.tvCloseTime);
        timePicker = findViewById(R.id.timePicker);

        rlRepeat.setOnClickListener(this);
        rlOpenTime.setOnClickListener(this);
        rlCloseTime.setOnClickListener(this);
        timePicker.setOnTimeChangedListener(onTimeChangedListener);
        Calendar c = Calendar.getInstance();//获得系统的时间
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Hour and minute are joined as plain numbers, e.g. 9 and 5 give "9:5", the same form the
        // picker listener writes.
        tvOpenTime.setText(hourOfDay + ":" + minute);
        tvCloseTime.setText(hourOfDay + ":" + minute);
        // Seconds and milliseconds are cleared so the start value falls on a whole minute, in line
        // with the "00" seconds the picker listener builds.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        openTime = closeTime = c.getTimeInMillis();
    }

    TimePicker.OnTimeChangedListener onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // The picked hour and minute are placed on today's date from the current clock. The
            // month gets + 1 because Calendar counts months from 0, so March reads 2 and becomes 3
            // in the string.
            Calendar c = Calendar.getInstance();//获得系统的时间
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            String timeStr = year + "-" + month + "-" + day + " " + hourOfDay + ":" + minute + ":" + "00";
            String pattern = "yyyy-MM-dd HH:mm:ss";
            long unixTimeStamp = TimeUtil.getUnixTimeStamp(timeStr, pattern);
            LogUtil.i("时间戳：" + unixTimeStamp);
            // Only the row chosen last through onClick changes; the other keeps its earlier text
            // and timestamp.
            if (isOpenTime) {
                tvOpenTime.setText(hourOfDay + ":" + minute);
                openTime = unixTimeStamp;
            } else {
                tvCloseTime.setText(hourOfDay + ":" + minute);
                closeTime = unixTimeStamp;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlRepeat:
                ToastUtil.showWarning("暂未开放");
                break;
            case R.id.rlOpenTime:
                isOpenTime = true;
                tvOpenText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                tvCloseText.setTextColor(ContextCompat.getColor(this, R.color.black));
                break;
            case R.id.rlCloseTime:
                isOpenTime = false;
                tvOpenText.setTextColor(ContextCompat.getColor(this, R.color.black));
                tvCloseText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            default:
                break;
        }
    }
}
