/*
 * Colours or hides the system bars of an activity's window, and reads or sets the music stream
 * volume through AudioManager.
 */
package com.belredor.smart.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * System bars and the music stream volume.
 */
public class OSUtil {

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // Translucent status must be cleared and system-bar background drawing turned on, or the
        // colour set next is not shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The same two flag changes are needed for the navigation bar colour to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    /**
     * 隐藏虚拟按键和状态栏，全屏
     */
    public static void hideBottomUIMenu(Activity activity) {
        // In sticky immersive mode a swipe shows the bars briefly and then hides them again,
        // without changing these flags.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 显示虚拟按键和状态栏
     */
    public static void showBottomUIMenu(Activity activity) {
        // Clears every flag set by hideBottomUIMenu at once.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static int getVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The value is an index on the stream's own scale, not a percent.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setVolume(Context context, int volume) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 means the change shows no volume panel and plays no sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
