package com.belredor.smart.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ToneGenerator;

/**
 * Sound helpers: playing an asset or a file, the short press/send tones, and recording from the
 * microphone to a file (AAC in an MPEG-4 container, whatever the file name ends in).
 */
public class AudioUtil {
    private static AudioUtil instance;
    private static ToneGenerator toneGenerator;
    private MediaRecorder recorder;

    public static AudioUtil getInstance() {
        if (instance == null) instance = new AudioUtil();
        return instance;
    }

    /**
     * Plays an asset such as "audio/hongse.wav". Returns the player, or null when it can't play.
     */
    public static MediaPlayer playAudio(Context context, String assetPath, MediaPlayer.OnCompletionListener listener) {
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(assetPath);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            player.setOnCompletionListener(listener);
            player.prepare();
            player.start();
            return player;
        } catch (Exception e) {
            LogUtil.i("播放失败：" + assetPath + " " + e);
            player.release();
            return null;
        }
    }

    /**
     * Plays a file by its path; the player is released when it ends.
     */
    public static void playSdAudio(Context context, String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtil.i("播放失败：" + path + " " + e);
            player.release();
        }
    }

    // 按下说话的提示音
    public static void playPressVoice(Context context) {
        playTone(ToneGenerator.TONE_PROP_BEEP);
    }

    // 发送的提示音
    public static void playSendVoice(Context context) {
        playTone(ToneGenerator.TONE_PROP_ACK);
    }

    private static void playTone(int tone) {
        if (toneGenerator == null) toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(tone);
    }

    /**
     * Starts recording to fileName, ending any recording still running.
     */
    public void startRecord(String fileName) {
        stopRecord();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(fileName);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            LogUtil.i("录音失败：" + e);
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecord() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet
            LogUtil.i("录音结束失败：" + e);
        }
        recorder.release();
        recorder = null;
    }
}
