/*
 * Wraps IjkVideoView with a thumbnail, a loading spinner, a speed label, a seek bar, a full-screen
 * button and a ring indicator for swipe gestures. Paths are kept in a queue: play starts the head,
 * and each completion drops the head and starts the next, showing the spinner once the queue is
 * empty. When a stream is prepared, the view resizes itself to the screen width at the video's
 * aspect ratio. Vertical swipes change the music volume on the right half and window brightness on
 * the left. Both the resizing and the gestures use the activity given to init(Activity).
 */
package com.belredor.smart.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.player.media.IjkVideoView;
import com.belredor.smart.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class BtkVideoView extends RelativeLayout {

    private Context context;
    private IjkVideoView ijkVideoView;
    private ImageView ivThumbnail;
    private ImageView ivFullScreen;
    private ProgressBar progressBar;
    private TextView tvSpeed;
    private SeekBar seekBar;
    private CirqueView cirqueView;

    private List<String> pathList;

    private Activity activity;

    /**
     * Pending seek position in milliseconds set by seekTo; 0 means no seek is pending.
     */
    private int msec;

    //监听进度
    private IjkVideoView.OnProgressListener progressListener = new IjkVideoView.OnProgressListener() {
        @Override
        public void onProgress(int progress) {
            seekBar.setProgress(progress);

            // seekTo only records the position. The real seek happens here on the first progress
            // update while the video is playing, and clearing the value makes it apply once.
            if (msec != 0 && ijkVideoView.isPlaying()){
                LogUtil.i("缓存结束 msec不为零：" + msec + "播放状态：" + ijkVideoView.isPlaying());
                ijkVideoView.seekTo(msec);
                msec = 0;
            }
        }

        @Override
        public void onSpeed(long speed) {
            // The cast binds before the division, so bytes per second are truncated to int and
            // then turned into KB; 204800 shows as 200KB/S.
            setSpeed((int)speed / 1024);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            ijkVideoView.pause();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar's progress is taken as a percentage of the duration, e.g. 25 on a 120000 ms
            // video seeks to 25 * 120000 / 100 = 30000 ms; playback paused on touch resumes here.
            ijkVideoView.seekTo(seekBar.getProgress() * ijkVideoView.getDuration() / 100);
            ijkVideoView.start();
        }
    };

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            LogUtil.i("缓存结束");
            progressBar.setVisibility(GONE);
            ivThumbnail.setVisibility(GONE);
            if (activity == null) return;

            // Fits the screen width and scales the height by the same factor. A 1920x1080 video on
            // a 1080 px wide screen gives 1080 * (1080 / 1920) = 607.5, truncated to 607 px.
            float width = activity.getWindowManager().getDefaultDisplay().getWidth();
            float height = iMediaPlayer.getVideoHeight() * (width / iMediaPlayer.getVideoWidth());

            // LinearLayout params in a LinearLayout parent, RelativeLayout params otherwise.
            if (!(getParent() instanceof LinearLayout)) {
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
                setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
                setLayoutParams(params);
            }
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // The head of the queue is the path that just finished, so it is dropped before
            // checking whether anything is left.
            if (pathList.size() > 0) pathList.remove(0);

            if (pathList.size() == 0){
                // A visible spinner also makes the touch listener ignore gestures until the next
                // stream is prepared.
                progressBar.setVisibility(View.VISIBLE);
                LogUtil.i("播放结束");
            }else {
                LogUtil.i("播放继续");
                ijkVideoView.setVideoPath(pathList.get(0));
                ijkVideoView.start();
            }
        }
    };

    public BtkVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_btk_video, this, true);
        initView();
    }

    public BtkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_btk_video, this, true);
        initView();
    }

    private void initView() {
        ijkVideoView = findViewById(R.id.ijkVideoView);
        ivThumbnail = findViewById(R.id.ivThumbnail);
        progressBar = findViewById(R.id.progressBar);
        tvSpeed = findViewById(R.id.tvSpeed);
        seekBar = findViewById(R.id.seekBar);
        ivFullScreen = findViewById(R.id.ivFullScreen);
        cirqueView = findViewById(R.id.cirqueView);

        if (pathList == null) pathList = new ArrayList<>();

        ijkVideoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
        ijkVideoView.setOnPreparedListener(preparedListener);
        ijkVideoView.setOnProgressListener(progressListener);
        ijkVideoView.setOnCompletionListener(completionListener);
        ijkVideoView.setOnTouchListener(touchListener);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    public void init(Activity activity){
        this.activity = activity;
    }

    //播放
    public void play(){
        LogUtil.i("播放列表：" + Arrays.asList(pathList));
        // Does nothing on an empty queue; otherwise it starts the head path, and the completion
        // listener moves through the rest.
        if (pathList == null || pathList.size() == 0) return;
        ijkVideoView.setVideoPath(pathList.get(0));
        ijkVideoView.start();
    }

    public boolean isPlaying(){
        return ijkVideoView.isPlaying();
    }

    public IjkVideoView getIjkVideoView(){
        return ijkVideoView;
    }

    //获取当前位置
    public int getCurrentPosition(){
        return ijkVideoView.getCurrentPosition();
    }

    //获取总时长
    public int getDuration(){
        return ijkVideoView.getDuration();
    }

    //跳转到指定位置
    public void seekTo(int msec){
        // Only stores the target, which the progress listener applies once playback runs, so
        // calling this before play is allowed.
        LogUtil.i("SET播放状态："  + ijkVideoView.isPlaying());
        this.msec = msec;
    }

    //添加播放链接
    public void addPath(String path){
        if (pathList == null) pathList = new ArrayList<>();
        pathList.add(path);
    }

    public List<String> getPathList() {
        return pathList;
    }

    public void setPathList(List<String> pathList) {
        // Appends to the existing queue instead of replacing it; the list passed in is not kept
        // itself.
        this.pathList.addAll(pathList);
    }

    //设置缩略图
    public void setThumbnail(@DrawableRes int drawable) {
        ivThumbnail.setImageResource(drawable);
    }

    //设置速度
    public void setSpeed(int speed){
        tvSpeed.setText(speed + "KB/S");
    }

    public void hideSpeed(){
        tvSpeed.setVisibility(GONE);
    }

    public void hideSeekBar(){
        seekBar.setVisibility(GONE);
    }

    public void setFullScreenListener(OnClickListener listener){
        ivFullScreen.setOnClickListener(listener);
    }

    public Bitmap getShortcut(){
        return ijkVideoView.getShortcut();
    }

    //触摸使用
    private boolean volumeControl;
    /**
     * Swipe state shared between touch events. eventY is the touch-down y. currentBrightness is
     * the 0..1 brightness at gesture start, where 0 means it has not been read yet. currentVolume
     * is the volume at touch-down. targetBrightness is the last brightness set while moving.
     */
    private float eventY = 0;
    private float currentBrightness = 0;
    private int currentVolume;
    private float targetBrightness;

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Gestures are ignored while the loading spinner is showing, and every event is
            // consumed by returning true.
            if (progressBar.getVisibility() == View.VISIBLE) return true;
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    eventY = motionEvent.getY();
                    volumeControl = motionEvent.getX() > view.getWidth()/2;

                    // The system brightness (0..255) is read only when none is held, e.g. 128
                    // becomes 128/255 ≈ 0.50. After that, the last window brightness from a
                    // gesture is reused.
                    if (currentBrightness == 0)
                        currentBrightness = getBrightness(activity) / 255;
                    currentVolume = getVolume(activity);

                    if (volumeControl)cirqueView.setIcon(R.drawable.icon_btk_player_volume);
                    else cirqueView.setIcon(R.drawable.icon_btk_player_brightness);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Vertical travel as a fraction of the view height, negated below so an upward
                    // swipe raises the value; moving up 100 px on a 400 px tall view gives 0.25.
                    float y = (motionEvent.getY() - eventY)/view.getHeight();
                    if (volumeControl)slideVolume(activity, -y);
                    else slideBrightness(activity, -y);
                    break;
                case MotionEvent.ACTION_UP:
                    cirqueView.setVisibility(GONE);
                    // Carries this gesture's brightness into the next one, since the window value
                    // is not read back.
                    currentBrightness = targetBrightness;
                    break;
            }
            return true;
        }
    };

    //暂停
    public void pause(){
        ijkVideoView.pause();
    }

    //播放
    public void start(){
        ijkVideoView.start();
    }

    //停止
    public void stop(){
        ijkVideoView.stopPlayback();
        // Clears the player reference, so methods that use the player must not be called after
        // stop.
        ijkVideoView = null;
    }

    //得到当前音量
    private int getVolume(Activity activity){
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    //滑动音量
    private void slideVolume(Activity activity, float move){
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Adds the swipe fraction of the full range to the volume at touch-down, then clamps it.
        // With max 15, start 5 and a swipe of 0.4 this gives 5 + 6 = 11, which the ring shows as
        // 11 * 100 / 15 = 73.
        int target = currentVolume + (int)(move * max);
        if (target < 0)target = 0;
        if (target > max)target = max;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, AudioManager.FLAG_PLAY_SOUND);
        cirqueView.setVisibility(VISIBLE);
        cirqueView.setProgress((int)(target * (100.0f / max)));
    }

    //滑动亮度
    private void slideBrightness(Activity activity, float move){
        // Start value plus swipe fraction, e.g. 0.5 + 0.3 = 0.8, clamped to 0..1. It sets this
        // window's brightness only, not the system setting.
        targetBrightness = currentBrightness + move;
        if (targetBrightness < 0)targetBrightness = 0;
        if (targetBrightness > 1)targetBrightness = 1;
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.screenBrightness = targetBrightness;
        window.setAttributes(attributes);
        cirqueView.setVisibility(VISIBLE);
        cirqueView.setProgress((int)(targetBrightness * 100));
    }

    //得到当前亮度
    private float getBrightness(Activity activity){
        try {
            return Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            // A failed read yields 0, which the touch handler treats as not yet read, so it
            // retries on the next touch-down.
            return 0;
        }
    }
}
