// Stand-in for ijkplayer's IMediaPlayer (a native video renderer that can't be had here), not the
// real library: only the members this app calls. AndroidMediaPlayer implements it.
package tv.danmaku.ijk.media.player;

import android.view.Surface;

import java.io.IOException;

public interface IMediaPlayer {

    void setDataSource(String path) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void release();

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    void seekTo(long msec);

    int getVideoWidth();

    int getVideoHeight();

    void setSurface(Surface surface);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
