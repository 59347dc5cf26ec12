/*
 * Controls a networked lamp over a P2P link. Each user action becomes a LampEvent, which is
 * serialized to JSON and written by one shared ReadWriteTask on a background thread. Results
 * arrive as LampEvent and LampTimingEvent posts on EventBus, handled on the main thread. They
 * update the on/off colours, the lamp image's opacity and the cached brightness, or raise a
 * security alarm with a notification, vibration and looping audio. Status strings sent to handler
 * are appended to the on-screen log and close the screen when the connection fails. onDestroy
 * unregisters from EventBus and sends a leave command.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.entity.LampEvent;
import com.belredor.smart.entity.LampTimingEvent;
import com.belredor.smart.p2p.task.ConnectTask;
import com.belredor.smart.p2p.task.ReadWriteTask;
import com.belredor.smart.util.AccountUtil;
import com.belredor.smart.util.AudioUtil;
import com.belredor.smart.util.JsonUtil;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.NotificationUtil;
import com.belredor.smart.util.OSUtil;
import com.belredor.smart.util.ShareKey;
import com.belredor.smart.util.SharePreferenceUtil;
import com.belredor.smart.util.ToastUtil;
import com.belredor.smart.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LampActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Main-thread handler built in initHandler and passed to ReadWriteTask. Messages with what 0
     * carrying a String become log lines. log() also posts its scroll through this handler.
     */
    private Handler handler;
    /**
     * Non-null only while an alarm round is sounding. safe() uses this to ignore a second alarm,
     * and the stop timer releases and clears it.
     */
    private MediaPlayer mediaPlayer;
    private ConnectTask mConnectTask;
    /**
     * Created by the first sendCmd and reused for every later command.
     */
    private ReadWriteTask readWriteTask;

    private TextView tvBrightness, tvLog;
    private SeekBar sbBrightness;
    private RelativeLayout rlSwitch, rlTwinkle, rlSensor, rlTiming, rlBrightness;
    private ImageView ivBg, ivLamp;
    private ScrollView scrollView;

    private int colorBlue; // 开灯背景色
    private int colorBlack; // 关灯背景色
    /**
     * Last brightness reported by a cmd 1 reply. It is sent with each on/off command and presets
     * the brightness dialog.
     */
    private int lampBrightness; // 亮灯进度
    /**
     * Seconds counted by the alarm timer in safe(); reset to 0 when a round ends.
     */
    private int playTime = 0; // 播放音频时计时
    /**
     * Local view of the lamp's power. It is set from cmd 1 replies and flipped at once by the
     * switch. The blink and brightness dialogs check it before opening.
     */
    private boolean isOpen; // 当前灯状态

    /**
     * Accumulates the whole on-screen log, seeded with the text already in tvLog.
     */
    private StringBuilder stringBuilder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp);
        LogUtil.i("============= 进入灯具页面");
        // Registered before the state request is sent, so its reply has a subscriber when it
        // arrives.
        EventBus.getDefault().register(this);
        initView();
        // initHandler must precede the first log() call, which posts through handler.
        initHandler();
        log("执行getLampInfo()");
        getLampInfo();
    }

    public static void gotoActivity(Context context) {
        LogUtil.i("=========：" + AccountUtil.isInitP2pSdk());
        // The screen opens only once AccountUtil reports the P2P SDK as initialised; before that
        // the user gets a warning toast.
        if (!AccountUtil.isInitP2pSdk()) {
            ToastUtil.showWarning("初始化中 请稍后再试");
        } else {
            Intent intent = new Intent(context, LampActivity.class);
            context.startActivity(intent);
        }
    }

    private void initView() {
        setTitle("智能灯具");
        getTitleBar().setRightText("设置");

        colorBlue = Color.parseColor("#0E62BB");
        colorBlack = Color.parseColor("#20252B");

        getTitleBar().setBackground(colorBlue);
        OSUtil.setStatusBarColor(this, colorBlue);
        ivBg = findViewById(R.id.ivBg);
        ivLamp = findViewById(R.id.ivLamp);
        sbBrightness = findViewById(R.id.sbBrightness);
        tvBrightness = findViewById(R.id.tvBrightness);
        tvLog = findViewById(R.id.tvLog);
        scrollView = findViewById(R.id.scrollView);

        rlSwitch = findViewById(R.id.rlSwitch);
        rlTwinkle = findViewById(R.id.rlTwinkle);
        rlSensor = findViewById(R.id.rlSensor);
        rlTiming = findViewById(R.id.rlTiming);
        rlBrightness = findViewById(R.id.rlBrightness);

        stringBuilder = new StringBuilder(tvLog.getText());

        // The inline seek bar is disabled, so brightness changes go through the dialog's seek bar.
        // Both bars share seekBarListener.
        sbBrightness.setEnabled(false);

        sbBrightness.setOnSeekBarChangeListener(seekBarListener);

        rlSwitch.setOnClickListener(this);
        rlTwinkle.setOnClickListener(this);
        rlSensor.setOnClickListener(this);
        rlTiming.setOnClickListener(this);
        rlBrightness.setOnClickListener(this);

        // 初始化设置
        if (!SharePreferenceUtil.isExist(ShareKey.lampSwitchSafe)) {
            // First-run defaults, written only when the alarm switch key has never been stored:
            // alarm and vibration on, a 5-second duration with its label, and audio choice 0.
            SharePreferenceUtil.putBoolean(ShareKey.lampSwitchSafe, true);
            SharePreferenceUtil.putBoolean(ShareKey.lampVibrate, true);
            SharePreferenceUtil.putInt(ShareKey.lampDurationInt, 5);
            SharePreferenceUtil.putString(ShareKey.lampDurationString, "5秒钟");
            SharePreferenceUtil.putInt(ShareKey.lampAudioType, 0);
        }
    }


    /**
     * 设置
     */
    @Override
    public void right(View view) {
        LampSettingActivity.gotoActivity(this);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what 0 is handled. Strings containing the device-not-online code or the
                // connection-failed text close the screen with a toast. The isFinishing check
                // keeps a later failure string from toasting and finishing again.
                if (msg.what == 0) {
                    String str = (String) msg.obj;
                    log(str);
                    if (str.contains("ERROR_PPCS_DEVICE_NOT_ONLINE") && !isFinishing()) {
                        ToastUtil.showFailed("连接失败 设备未联网");
                        finish();
                    } else if (str.contains("连接失败") && !isFinishing()) {
                        ToastUtil.showFailed("连接失败");
                        finish();
                    }
                }
            }
        };
    }

    /**
     * 日志输出
     */
    private void log(Object str) {
        // Touches views, so it is called only from the main thread: onCreate, the handler and the
        // seek bar listener. The scroll is posted to a later turn of the main loop so it runs
        // after the TextView takes the new text.
        stringBuilder.append("\n" + str);
        LogUtil.i(str);
        tvLog.setText(stringBuilder.toString());
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }


    /**
     * 获取设备状态 发送指定命令获取设备状态
     */
    private void getLampInfo() {
        // The loading dialog is closed by the next LampEvent delivered on EventBus, whatever its
        // command.
        showLoadingDialog();
        LampEvent event = new LampEvent();
        event.setCmd(0);
        event.setMessage("Get Lamp Info");
        sendCmd(event);
    }


    /**
     * 中断的读取
     */
    private void stopConnect() {
        // The leave command (cmd 404) goes out through the same background path as every other
        // command before any connection task is stopped.
        LampEvent event = new LampEvent();
        event.setCmd(404);
        event.setMessage("User Leave");
        sendCmd(event);
        if (mConnectTask == null) {
            return;
        }
        if (!mConnectTask.isConnect()) {
            return;
        }
        mConnectTask.stopConnect();
        mConnectTask = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first means no further EventBus result is delivered to the destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        stopConnect();
    }

    /**
     * 发送指令
     */
    private void sendCmd(final LampEvent lampEvent) {
        // Each command runs on its own thread. The lock on the activity makes only one
        // ReadWriteTask ever get created when two commands race. writeData runs outside the lock,
        // so this code does not order writes from different threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (LampActivity.this) { // one task, whichever command comes first
                    if (readWriteTask == null) {
                        String did = "RTOS-000495-BYYYD"; // 本机DID
                        readWriteTask = new ReadWriteTask(LampActivity.this, handler, did);
                    }
                }
                readWriteTask.writeData(JsonUtil.bean2String(lampEvent));
            }
        }).start();
    }

    /**
     * 灯具指令回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LampEvent(LampEvent lampEvent) {
        dismissLoadingDialog();
        // Any negative cmd is treated as a failed operation.
        if (lampEvent.getCmd() < 0) {
            ToastUtil.show("操作失败 请重试");
            return;
        }

        // 开关结果回调
        if (lampEvent.getCmd() == 1) {
            // A cmd 1 reply carries power and brightness. Opacity is brightness/100 + 0.1, so 50
            // gives 0.6.
            isOpen = lampEvent.getPower() == 1;
            lampSwitchUI(isOpen);
            lampBrightness = lampEvent.getBrightness();
            ivLamp.setAlpha(lampEvent.getBrightness() / 100f + 0.1f);
        }

        // 灯具安防报警
        if (lampEvent.getCmd() == 110) {
            // cmd 110 is the security alarm; it sounds only while the stored alarm switch is true.
            boolean open = SharePreferenceUtil.getBoolean(ShareKey.lampSwitchSafe);
            LogUtil.i("安防警报 lampSwitchSafe：" + open);
            if (!open) {
                return;
            }

            safe();
        }
    }

    /**
     * 设置定时开关结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void TimingEvent(LampTimingEvent event) {
        // The open and close times are divided by 1000 and sent with the current time in seconds,
        // which the device uses for clock correction. The success toast appears as soon as the
        // command is queued, not on a reply.
        LampEvent lampEvent = new LampEvent();
        lampEvent.setCmd(2);
        lampEvent.setRepeat(1);
        lampEvent.setCorrectTime(System.currentTimeMillis() / 1000); // 校准时间
        lampEvent.setOpenTime(event.getOpenTime() / 1000); // 开灯时间
        lampEvent.setCloseTime(event.getCloseTime() / 1000); // 关灯时间
        sendCmd(lampEvent);
        ToastUtil.showSuccess("设置成功");
    }

    /**
     * 安防提醒
     * 1.通知栏提醒 2.震动 3.播放警报音频 4.达到时长后停止播放
     */
    private void safe() {
        // A non-null mediaPlayer means a round is still playing, so overlapping alarms are dropped
        // rather than stacked.
        if (mediaPlayer != null) {
            LogUtil.i("安防警报 mediaPlayer != null return");
            return;
        }


        NotificationUtil notification = new NotificationUtil(this);
        notification.sendNotification("安防警报", "智能灯具红外感应到有异常通过！");

        final boolean isVibrator = SharePreferenceUtil.getBoolean(ShareKey.lampVibrate);
        final int lampDurationInt = SharePreferenceUtil.getInt(ShareKey.lampDurationInt);

        // 震动
        if (isVibrator) {
            LogUtil.i("安防警报 开始震动 时长：" + lampDurationInt);
            // The duration is stored in seconds, so 5 vibrates for 5000 ms.
            Util.vibrate(this, lampDurationInt * 1000);
        }

        // 播放音乐
        playAlarm();

        // 计时 达到时长后停止播放
        final Handler mHandler = new Handler();
        // Ticks once per second. With a duration of 5, playTime reaches 6 on the sixth tick, about
        // 6 s after the start. There the player is stopped, released and cleared, and the counter
        // is reset. Earlier ticks reschedule themselves on mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playTime++;
                if (playTime > lampDurationInt) { // 达到预期时间 停止该轮警报
                    handler.removeCallbacks(this);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    playTime = 0;
                    return;
                }

                mHandler.postDelayed(this, 1000); // 1秒后执行此Runnable
            }
        }, 1000);
    }

    /**
     * 根据报警的音频设置播放
     */
    private void playAlarm() {
        // Maps the stored audio choice 0 to 3 to an asset path. Any other value falls back to the
        // same file as 0.
        int position = SharePreferenceUtil.getInt(ShareKey.lampAudioType);
        String path;
        switch (position) {
            case 0:
                path = "audio/hongse.wav";
                break;
            case 1:
                path = "audio/kongjunleida.mp3";
                break;
            case 2:
                path = "audio/weixian.mp3";
                break;
            case 3:
                path = "audio/fangkong.wav";
                break;
            default:
                path = "audio/hongse.wav";
                break;
        }

        // The completion listener calls playAlarm again, which creates a new player and replaces
        // mediaPlayer. The alarm therefore loops until the timer in safe() stops the current
        // player.
        mediaPlayer = AudioUtil.playAudio(this, path, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playAlarm();
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBrightness:
                dialogBrightness();
                break;
            case R.id.rlSwitch:
                // isOpen is flipped before the command is sent, so the UI changes at once. A later
                // cmd 1 reply overwrites it with the device's reported state.
                isOpen = !isOpen;
                lampSwitch(isOpen);
                break;
            case R.id.rlTwinkle:
                dialogTwinkle();
                break;
            case R.id.rlSensor:
                lampSensor();
                break;
            case R.id.rlTiming:
                LampTimingActivity.gotoActivity(this);
                break;
        }
    }

    /**
     * 遥控传感器触发开关
     */
    private void lampSensor() {
        LampEvent lampEvent = new LampEvent();
        lampEvent.setCmd(4);
        sendCmd(lampEvent);
        ToastUtil.showSuccess("设置成功");
    }

    /**
     * 灯具开关
     */
    private void lampSwitch(final boolean isOpen) {
        lampSwitchUI(isOpen);
        // On shows full opacity whatever the brightness, and off shows 0.1. The reply and the seek
        // bar use the brightness/100 + 0.1 formula instead.
        ivLamp.setAlpha(isOpen ? 1 : 0.1f);

        LampEvent event = new LampEvent();
        event.setCmd(1);
        // The cached brightness is sent with the power flag, so the device receives the last
        // reported level.
        event.setBrightness(lampBrightness);
        event.setPower(isOpen ? 1 : 0);
        sendCmd(event);
    }

    // 开灯状态页面UI
    private void lampSwitchUI(boolean isOpen) {
        LogUtil.i("开关效果：" + isOpen);
        if (isOpen) {
            getTitleBar().setBackground(colorBlue);
            OSUtil.setStatusBarColor(this, colorBlue);
            ivBg.setImageResource(R.drawable.img_lamp_status_blue);
        } else {
            getTitleBar().setBackground(colorBlack);
            OSUtil.setStatusBarColor(this, colorBlack);
            ivBg.setImageResource(R.drawable.img_lamp_status_black);
        }
    }

    /**
     * 灯光闪烁
     */
    private void dialogTwinkle() {
        // The blink settings are accepted only while isOpen says the lamp is on.
        if (!isOpen) {
            ToastUtil.showSuccess("请先开灯");
            return;
        }

        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_lamp_twinkle, null);
        final EditText etBrightTime = view.findViewById(R.id.etBrightTime);
        final EditText etIntervalTime = view.findViewById(R.id.etIntervalTime);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("闪光参数");
        builder.setView(view);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (etBrightTime.length() == 0 || etIntervalTime.length() == 0) {
                    ToastUtil.showWarning("请检查输入");
                    return;
                }

                // Seconds entered are converted to milliseconds by appending "000", e.g. 2 becomes
                // 2000; a time whose milliseconds don't fit an int is refused like an empty one.
                int brightTime;
                int intervalTime;
                try {
                    brightTime = Integer.parseInt(etBrightTime.getText().toString() + "000");
                    intervalTime = Integer.parseInt(etIntervalTime.getText().toString() + "000");
                } catch (NumberFormatException e) {
                    ToastUtil.showWarning("请检查输入");
                    return;
                }
                LogUtil.i(brightTime + "-" + intervalTime);

                LampEvent event = new LampEvent();
                // cmd 3 carries both times already converted to milliseconds.
                event.setCmd(3);
                event.setBrightTime(brightTime);
                event.setIntervalTime(intervalTime);
                sendCmd(event);
                ToastUtil.showSuccess("设置成功");
            }
        });
        builder.show();
    }

    /**
     * 调节灯光亮度
     */
    private void dialogBrightness() {
        if (!isOpen) {
            ToastUtil.showSuccess("请先开灯");
            return;
        }

        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_lamp_brightness, null);
        SeekBar seekBar = view.findViewById(R.id.sbBrightness);
        // The dialog's seek bar starts at lampBrightness and shares seekBarListener. Dragging it
        // updates tvBrightness and the lamp image live, and releasing it sends the level.
        seekBar.setProgress(lampBrightness);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("调整亮度");
        builder.setView(view);
        builder.show();
    }

    /**
     * 拖动条监听
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Preview only: the text and opacity follow the drag, so 30 shows "30%" and alpha 0.4.
            // Nothing is sent until the touch ends.
            tvBrightness.setText(progress + "%");
            ivLamp.setAlpha(progress / 100f + 0.1f);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release a cmd 1 with power 1 is sent, so adjusting brightness also turns the lamp
            // on. lampBrightness and isOpen are not changed here; they wait for the cmd 1 reply.
            log("调节亮度至：" + seekBar.getProgress());
            LampEvent event = new LampEvent();
            event.setCmd(1);
            event.setPower(1);
            event.setBrightness(seekBar.getProgress());
            sendCmd(event);
        }
    };
}
