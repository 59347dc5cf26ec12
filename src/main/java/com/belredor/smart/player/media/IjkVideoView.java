/*
 * Wraps one IMediaPlayer (an AndroidMediaPlayer) and an optional render view inside a FrameLayout.
 * setRender builds the view, whose surface callbacks pass each new or dropped Surface to
 * setSurface; setSurface stores it and hands it to any live player. setVideoPath builds a fresh
 * player that picks up the stored surface and prepares asynchronously. Two states are kept:
 * currentState tracks what the player has reached, and targetState tracks what the caller asked
 * for, so a start() made while preparing is replayed by the prepared callback. A handler task,
 * posted by start() and removed by pause, stopPlayback and completion, polls the position every
 * second for the progress listener.
 */
package com.belredor.smart.player.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.Mp4ParserUtil;

import java.io.File;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video view: a render view (SurfaceView or TextureView) plus an IMediaPlayer. setVideoPath
 * prepares asynchronously; start() before the player is prepared starts it once prepared.
 * While playing, progress (percent) and read speed (bytes/s) are reported once a second.
 */
public class IjkVideoView extends FrameLayout {

    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    /**
     * currentState and targetState take these values; isInPlaybackState allows calls into the
     * player only for PREPARED, PLAYING, PAUSED and COMPLETED.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /**
     * Milliseconds between progress reports, and also the delay before the first report after
     * start().
     */
    private static final int PROGRESS_INTERVAL = 1000;

    public interface OnProgressListener {
        // 0..100 of the duration
        void onProgress(int progress);

        // bytes read per second
        void onSpeed(long speed);
    }

    private IMediaPlayer mediaPlayer;
    private View renderView;
    private Surface surface;
    private String path;
    /**
     * What the player has actually reached; it is set by openVideo, start, pause, stopPlayback and
     * the two player callbacks.
     */
    private int currentState = STATE_IDLE;
    /**
     * What the caller last asked for. openVideo leaves it unchanged, so a video opened after
     * start() begins playing as soon as it is prepared.
     */
    private int targetState = STATE_IDLE;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private OnProgressListener onProgressListener;

    /**
     * Created on the thread that builds the view, so the progress task and its listener calls run
     * on that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Position and uptime of the previous progress report, used as the baseline for the speed
     * estimate.
     */
    private long lastPosition;
    private long lastTime;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 1 SurfaceView, 2 TextureView, anything else no render view (sound only).
     */
    public void setRender(int render) {
        // The old view is detached before a new one is made, so at most one render view is ever a
        // child.
        if (renderView != null) removeView(renderView);
        renderView = null;
        if (render == RENDER_SURFACE_VIEW) {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(surfaceCallback);
            renderView = surfaceView;
        } else if (render == RENDER_TEXTURE_VIEW) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(textureListener);
            renderView = textureView;
        }
        // MATCH_PARENT makes the render view fill this layout.
        if (renderView != null) addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
        openVideo();
    }

    private void openVideo() {
        // Only one player exists at a time; the previous one is released before its replacement is
        // built.
        releasePlayer();
        mediaPlayer = new AndroidMediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        // A surface that arrived before this player existed is handed over here; one that arrives
        // later goes through setSurface.
        if (surface != null) mediaPlayer.setSurface(surface);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            // Set only after prepareAsync returns without throwing; preparedListener later moves
            // it to PREPARED.
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            LogUtil.i("打开视频失败：" + path + " " + e);
            // The player object is kept, but with both states at ERROR every query returns 0,
            // false or null until another video is opened.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
        }
    }

    public void start() {
        // Before preparation only the wish is recorded; preparedListener calls start() again once
        // the player is ready.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
        // Resets the speed baseline; before preparation this reads 0.
        lastPosition = getCurrentPosition();
        lastTime = SystemClock.uptimeMillis();
        // Removing first keeps a single pending task however often start() is called.
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        // Recorded even while preparing, so the prepared callback does not start playback.
        targetState = STATE_PAUSED;
        handler.removeCallbacks(progressTask);
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : 0;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) mediaPlayer.seekTo(msec);
    }

    public void stopPlayback() {
        releasePlayer();
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
        handler.removeCallbacks(progressTask);
    }

    /**
     * The frame on screen, or null when no video is open. Where the TextureView has drawn nothing
     * (SurfaceView, or a host without a GPU) the file's frame at the current position is taken.
     */
    public Bitmap getShortcut() {
        // A player that is idle, preparing or failed gives null before any frame is read.
        if (!isInPlaybackState()) return null;
        if (renderView instanceof TextureView && ((TextureView) renderView).isAvailable()) {
            return ((TextureView) renderView).getBitmap();
        }
        // Otherwise the frame is read from the file at path at the player's current position.
        return Mp4ParserUtil.getFrameAtTime(path, getCurrentPosition());
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR
                && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    private void releasePlayer() {
        if (mediaPlayer == null) return;
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Kept in a field so a player built later by openVideo receives it; null detaches the current
     * player from a surface that is going away.
     */
    private void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            currentState = STATE_PREPARED;
            if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
            // Replays a start() requested while preparing. The caller's listener runs first, so a
            // pause() made inside it still prevents playback.
            if (targetState == STATE_PLAYING) start();
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_COMPLETED;
            // targetState changes too, so a progress task already queued returns without
            // reposting.
            targetState = STATE_COMPLETED;
            handler.removeCallbacks(progressTask);
            if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
        }
    };

    // Runs once a second while playback is wanted; reports only while actually playing.
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Returning here also stops the task from reposting itself, which ends the cycle.
            if (targetState != STATE_PLAYING) return;
            if (isPlaying() && onProgressListener != null) {
                int duration = getDuration();
                int position = getCurrentPosition();
                long now = SystemClock.uptimeMillis();
                // Example: position 30000 of duration 120000 gives 30000 * 100 / 120000 = 25. The
                // long multiply keeps position * 100 from overflowing an int.
                onProgressListener.onProgress(duration > 0 ? (int) (position * 100L / duration) : 0);
                // Bytes read estimated from the file length and the share of it played since the
                // last report; 0 for anything that is not a local file.
                long bytes = duration > 0 ? new File(path).length() * (position - lastPosition) / duration : 0;
                // Example: a 10,000,000-byte file lasting 100,000 ms that advanced 1000 ms gives
                // 100,000 bytes; over 1000 ms of uptime that is 100,000 bytes per second. A
                // backward seek makes bytes negative, which is clamped to 0, and the now >
                // lastTime check avoids dividing by zero.
                if (now > lastTime) onProgressListener.onSpeed(Math.max(0, bytes * 1000 / (now - lastTime)));
                lastPosition = position;
                lastTime = now;
            }
            // Reposts while playback is wanted even if it has not started yet, so reports begin
            // once preparation finishes.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            setSurface(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player stops drawing once the SurfaceView's surface is destroyed.
            setSurface(null);
        }
    };

    private TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Wraps the texture in a new Surface each time it becomes available;
            // onSurfaceTextureDestroyed releases that Surface.
            setSurface(new Surface(texture));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // The player is detached before the wrapper is released, so it never renders into a
            // released Surface.
            Surface old = surface;
            setSurface(null);
            if (old != null) old.release();
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };
}
