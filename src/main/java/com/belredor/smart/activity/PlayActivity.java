/*
 * Plays the doorbell live view in a BtkVideoView and offers screenshot, mute and hold-to-talk
 * controls. After onCreate binds the views, a Handler runnable appends the same local video path
 * to the player, first after 1 s and then every 3 s, ten times at most, and starts playback
 * whenever the player is idle. The full-screen button only requests an orientation.
 * onConfigurationChanged then re-inflates the layout, rebinds every view and restores the saved
 * path list and position. Lifecycle callbacks pause, restart and stop the player and cancel or
 * repost the runnable.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.util.ActivityManagerUtil;
import com.belredor.smart.util.AudioUtil;
import com.belredor.smart.util.BitmapUtil;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.OSUtil;
import com.belredor.smart.util.SdUtil;
import com.belredor.smart.util.TimeUtil;
import com.belredor.smart.util.ToastUtil;
import com.belredor.smart.view.BtkVideoView;
import com.belredor.smart.view.RecAudioPopup;

import java.io.File;
import java.util.List;

public class PlayActivity extends AppCompatActivity implements View.OnClickListener {
    private BtkVideoView btkVideoView;
    private ImageView ivShot;
    private ImageView ivRecord;
    private ImageView ivVoice;

    private TextView tvTitle;
    private Button btnVoice;
    private RecAudioPopup recAudioPopup;// 录音提示
    private boolean isMute;// 是否静音
    private int initialVolume;// 原来的音量
    /**
     * Playback position read from the old player view in onConfigurationChanged and handed to the
     * new one through seekTo.
     */
    private int playTime;

    /**
     * Starts the screen with no extras; the video source comes from the runnable below, not from
     * the intent.
     */
    public static void gotoActivity(Context context) {
        Intent intent = new Intent(context, PlayActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paly);
        initView();
        getData();
        initBtkVideoView();
    }

    private void initView() {
        ActivityManagerUtil.getInstance().addActivity(this);
        btkVideoView = findViewById(R.id.btkVideoView);
        ivShot = findViewById(R.id.ivShot);
        ivRecord = findViewById(R.id.ivRecord);
        ivVoice = findViewById(R.id.ivVoice);
        btnVoice = findViewById(R.id.btnVoice);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.doorbell_live));

        ivShot.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        ivVoice.setOnClickListener(this);
        // 按住说话，松开发送
        recAudioPopup = new RecAudioPopup(this);
        // Returning true consumes ACTION_DOWN, which Android requires for this listener to receive
        // the later ACTION_UP or ACTION_CANCEL of the same gesture.
        btnVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recAudioPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
                        startRecVoice();
                        break;
                    case MotionEvent.ACTION_UP:
                    // CANCEL is handled like UP, so a gesture taken over by a parent still
                    // dismisses the popup and stops recording.
                    case MotionEvent.ACTION_CANCEL:
                        recAudioPopup.dismiss();
                        stopRecVoice();
                        break;
                }
                return true;
            }
        });
    }


    /**
     * Called from onCreate and again after each re-inflation, because each setContentView creates
     * a new player view that needs init and its listeners.
     */
    private void initBtkVideoView() {
        btkVideoView.init(this);

        btkVideoView.setThumbnail(R.drawable.img_visitor);
        btkVideoView.hideSeekBar();
        btkVideoView.setFullScreenListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreen();
            }
        });
    }

    public void finish(View view) {
        finish();
    }

    private void getData() {
        handler.postDelayed(runnable, 1000);
    }


    /**
     * Counts appends over the activity's life. onRestart does not reset it, so once it reaches 10,
     * later reposts return at once.
     */
    int playCount = 0;

    Handler handler = new Handler();

    // 每3秒追加一次本地视频路径，最多10次
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (playCount > 9) {
                return;
            }

            String fileName = "jiuxiang.mp4";
            String path = Environment.getExternalStorageDirectory() + "/000/" + fileName;
            playCount++;
            handler.postDelayed(this, 3000);

            // An idle player is given the path and started; a playing one only receives the path
            // through addPath.
            if (!btkVideoView.isPlaying()) {
                btkVideoView.addPath(path);
                btkVideoView.play();
            } else {
                btkVideoView.addPath(path);
            }

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivShot:// 截屏
                screenshot();
                break;
            case R.id.ivRecord:// 录像
                videoRecord();
                break;
            case R.id.ivVoice:// 语音开关
                voiceSwitch();
                break;

        }
    }


    /**
     * 切换横竖屏，会自动触发此方法
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-inflating replaces the view tree, so every view field points at the old, detached
        // views until initView rebinds them.
        setContentView(R.layout.activity_paly);

        // Position and path list are read from the old player before it is stopped and before
        // initView swaps the field to the new one. Reversing these steps would lose them.
        playTime = btkVideoView.getCurrentPosition();
        List<String> pathList = btkVideoView.getPathList();
        btkVideoView.stop();

        initView();
        initBtkVideoView();

        // The new player resumes the same list at the saved position; for example, a saved 42000
        // goes straight to seekTo before play.
        btkVideoView.setPathList(pathList);
        btkVideoView.seekTo(playTime);
        btkVideoView.play();


        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            LogUtil.i("横屏============");
            OSUtil.hideBottomUIMenu(this);
        } else {
            LogUtil.i("竖屏||||||||||||");
            OSUtil.showBottomUIMenu(this);
        }
    }


    /**
     * 全屏，切换横竖屏。
     * 当前横屏切换成竖屏，当前竖屏切换成横屏
     */
    private void fullScreen() {
        // Only requests the other orientation; the view rebuild happens in onConfigurationChanged
        // when the rotation arrives.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) { // 竖屏，切换成横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {// 横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * 语音开关
     */
    private void voiceSwitch() {
        // Without playback, the mute state is left untouched and only a warning is shown.
        if (!btkVideoView.isPlaying()) {
            ToastUtil.showWarning(getString(R.string.no_video_played));
            return;
        }

        if (isMute) {
            OSUtil.setVolume(this, initialVolume);// 恢复静音前的声音
            ivVoice.setImageResource(R.drawable.icon_play_voice_default);
            ToastUtil.showSuccess(getString(R.string.resume_volume));
        } else {
            // Saved before zeroing so the next call can restore it: a volume of 7 is stored, set
            // to 0, then later set back to 7.
            initialVolume = OSUtil.getVolume(this);// 获取当前的声音
            OSUtil.setVolume(this, 0);// 静音
            ivVoice.setImageResource(R.drawable.icon_play_voice_zero);
            ToastUtil.showSuccess(getString(R.string.mute));
        }
        // Flipped only after a branch has run, so isMute always matches the icon just set.
        isMute = !isMute;
    }


    /**
     * 视频录像，录制视频
     */
    private void videoRecord() {
        ToastUtil.show("开发中");
    }


    /**
     * 屏幕截图
     * 把当前正在播放的视频的当前帧，保存成图片
     */
    private void screenshot() {
        Bitmap shortcut = btkVideoView.getShortcut();
        // A null frame means nothing is saved and a failure toast is shown instead.
        if (shortcut == null) {
            ToastUtil.showFailed(getString(R.string.screenshot_failed));
            return;
        }
        // The file name is plain concatenation: shot_ plus TimeUtil.getTime() plus .png, appended
        // directly to the string from SdUtil.getShotPath().
        BitmapUtil.saveBitmapAsPng(shortcut, new File(SdUtil.getShotPath() + "shot_" + TimeUtil.getTime() + ".png"));
        ToastUtil.showSuccess(getString(R.string.screenshot_success));
    }

    @Override
    protected void onPause() {
        super.onPause();
        btkVideoView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The appends stop while the screen is away, so nothing restarts playback behind it.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Playback and the appends resume only when returning from the stopped state, not on
        // every resume after onPause.
        btkVideoView.start();
        handler.postDelayed(runnable, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player and drops any pending append, so the runnable cannot reach the player
        // after destruction.
        btkVideoView.stop();
        handler.removeCallbacks(runnable);
    }


    /**
     * 开始录音
     */
    private void startRecVoice() {
        String downPath = SdUtil.getDownPath();

        LogUtil.i("开始录音");
        AudioUtil.playPressVoice(this);
        // Start and stop build the same path, so the playback in stopRecVoice plays the clip just
        // recorded.
        String fileName = SdUtil.getDownPath() + "rec_audio.mp3";
        AudioUtil.getInstance().startRecord(fileName);
    }

    /**
     * 结束录音
     */
    private void stopRecVoice() {
        LogUtil.i("结束录音");
        AudioUtil.playSendVoice(this);
        AudioUtil.getInstance().stopRecord();
        String fileName = SdUtil.getDownPath() + "rec_audio.mp3";
        AudioUtil.playSdAudio(this, fileName);
    }
}
