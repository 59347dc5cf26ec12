/*
 * Two media helpers. merge muxes a raw H.264 stream and an AAC stream into one MP4 file with
 * mp4parser. getFrameAtTime decodes a single frame from a video with MediaMetadataRetriever.
 * Neither throws: each prints the stack trace on error and returns null, so callers must check for
 * null.
 */
package com.belredor.smart.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Mp4ParserUtil {

    /**
     * Returns a File for outputMp4Path on success and null if reading a track, building the movie
     * or writing the output throws.
     */
    public static File merge(String videoH264Path, String audioAacPath, String outputMp4Path){
        // What was opened is closed in finally, whether the merge succeeds or fails.
        FileDataSourceImpl videoSource = null;
        FileDataSourceImpl audioSource = null;
        FileOutputStream fos = null;
        try{

            //H264TrackImpl 是生成H264视频信息的轨道(必须是h264文件的地址)
            videoSource = new FileDataSourceImpl(new File(videoH264Path));
            H264TrackImpl h264Track = new H264TrackImpl(videoSource);

            //AACTrackImpl 是生成aac音频信息的轨道（必须是AAC文件的地址）
            audioSource = new FileDataSourceImpl(new File(audioAacPath));
            AACTrackImpl aacTrack = new AACTrackImpl(audioSource);

            Movie movie = new Movie();
            movie.addTrack(h264Track);
            movie.addTrack(aacTrack);

            // DefaultMp4Builder turns the two-track Movie into a box Container, and writeContainer
            // then writes it through the output file's channel.
            Container mp4file = new DefaultMp4Builder().build(movie);
            fos = new FileOutputStream(outputMp4Path);
            FileChannel fc = fos.getChannel();
            mp4file.writeContainer(fc);
            fos.close();
            fc.close();

            return new File(outputMp4Path);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Entries are null when an earlier step threw, so each one is checked; an IOException
            // from one close is logged and the loop goes on to close the rest.
            for (Closeable closeable : new Closeable[]{videoSource, audioSource, fos}) {
                try {
                    if (closeable != null) closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * 提取视频帧
     * @param path 视频路径
     * @param frameTime 时间，毫秒
     * @return 该时间最接近的帧，失败时为null
     */
    public static Bitmap getFrameAtTime(String path, long frameTime){
        try {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(path);
                // frameTime is in milliseconds but getFrameAtTime takes microseconds, hence the
                // factor 1000: 1500 ms becomes 1,500,000 µs. OPTION_CLOSEST picks the frame
                // nearest that time, not only a key frame, and the return value is taken before
                // finally releases the retriever.
                return media.getFrameAtTime(frameTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
            } finally {
                media.release(); // frees the decoder and the open file
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }


}
