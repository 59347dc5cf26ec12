// Stand-in for ijkplayer's AndroidMediaPlayer, not the real library: an IMediaPlayer that hands
// each call on to android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

public class AndroidMediaPlayer implements IMediaPlayer {

    private final MediaPlayer player = new MediaPlayer();

    @Override
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    /**
     * A null listener is still wrapped, so preparing then throws NullPointerException; ijkplayer
     * stores the listener and skips a null one when notifying. The completion setter below does
     * the same.
     */
    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(AndroidMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(AndroidMediaPlayer.this);
            }
        });
    }
}
