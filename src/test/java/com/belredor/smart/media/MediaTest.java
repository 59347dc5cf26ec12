/*
 * Runs the app's screens end to end under Robolectric and checks the results through toasts,
 * shadow media state and files written to storage. Each flow test builds an activity, clicks
 * views, and idles or advances the main looper so that posted and delayed work runs. The helpers
 * chain screens together: loggedInMain signs up and logs in a user and follows started activities
 * to MainActivity, and next() waits for the next started intent and builds its activity, keeping
 * that intent in the shared field started. Shadow players are given media lengths and preparation
 * delays, so idleFor decides how far playback has moved. The last tests call the MP4 muxer and the
 * album file listing directly.
 */
package com.belredor.smart.media;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.activity.*;
import com.belredor.smart.adapter.AlbumAdapter;
import com.belredor.smart.util.*;
import com.belredor.smart.view.BtkVideoView;
import com.belredor.smart.view.RecAudioPopup;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Granted in setUp and denied in albumWithoutStorage; its two entries match the two grant
     * results passed back there.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    /**
     * The intent most recently taken from the application's started-activity queue; next() fills
     * it inside await and reads it afterwards.
     */
    private Intent started;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage is granted before every test, so screens that write under SdUtil paths can do
        // so.
        shadowOf(app).grantPermissions(STORAGE);
    }

    // Job 1: home → room → doorbell → PlayActivity
    @Test
    public void doorbellPlaysShootsMutesAndTurns() throws Exception {
        // The 60 s length outlasts the 13.2 s this test idles in total
        // (1500+100+3000+1600+3500+3500 ms), so the video never ends on its own.
        String path = video("/000/jiuxiang.mp4", 60000);
        loggedInMain().findViewById(R.id.rlRoom0).performClick();
        next().get().findViewById(R.id.rlDoorbell).performClick();
        // The controller is kept so the test can later drive the configuration change and the
        // pause and resume lifecycle.
        ActivityController<?> controller = next();
        Activity play = controller.get();

        // The looper has not idled yet and preparation takes 500 ms, so nothing is playing; the
        // shot and the volume button both fail with toasts.
        click(play, R.id.ivShot);
        assertToast(R.string.screenshot_failed);
        click(play, R.id.ivVoice);
        assertToast(R.string.no_video_played);

        // 1.5 s covers the 0.5 s preparation, so the thumbnail and spinner are hidden by now.
        idleFor(1500);
        BtkVideoView video = play.findViewById(R.id.btkVideoView);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, video.findViewById(R.id.ivThumbnail).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.progressBar).getVisibility());

        // The frame is keyed in microseconds, the unit MediaMetadataRetriever uses, at the current
        // position in milliseconds times 1000, so the next shot finds a bitmap.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(path),
                video.getCurrentPosition() * 1000L, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        click(play, R.id.ivShot);
        assertToast(R.string.screenshot_success);
        // Exactly one file is expected, so the shot folder starts empty in each test's sandbox; a
        // missing folder gives null and fails with an exception.
        File[] shots = new File(SdUtil.getShotPath()).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().matches("shot_.+\\.png") && shots[0].length() > 0);

        AudioManager audio = app.getSystemService(AudioManager.class);
        // A volume of 6 can be told apart from both 0 and a default value once mute is undone.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        click(play, R.id.ivVoice);
        assertToast(R.string.mute);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(play, R.id.ivVoice);
        assertToast(R.string.resume_volume);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Without a real height getHeight() would be 0, and the move below would travel 0 px.
        video.getLayoutParams().height = 400; // Robolectric's player reports no video size
        video.requestLayout();
        idleFor(100);
        View surface = video.findViewById(R.id.ijkVideoView); // a long swipe down on the left half
        // The arguments run downTime, eventTime, action, x, y, metaState; x = 1 puts the touch in
        // the left half.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 0, 0));
        // Moving three heights down far exceeds the view, so brightness is expected to bottom out
        // at 0 rather than at some partial value.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 3 * surface.getHeight(), 0));
        assertEquals(0f, play.getWindow().getAttributes().screenBrightness, 0f);

        // Turned to landscape the layout is rebuilt and plays on from where it was
        idleFor(3000);
        // Recorded before rotating so the check after recreation can show playback went on and did
        // not restart from zero.
        int position = video.getCurrentPosition();
        video.findViewById(R.id.ivFullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        // Robolectric does not rotate on a requested orientation, so the test switches the
        // qualifiers and applies the change through the controller itself.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idleFor(1600);
        // The view is fetched again because the layout was rebuilt and the old reference belongs
        // to the discarded one.
        video = play.findViewById(R.id.btkVideoView);
        assertTrue(video.isPlaying());
        assertTrue(video.getCurrentPosition() >= position);
        video.findViewById(R.id.ivFullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());

        // Paused and stopped, then idled 3.5 s: had playback continued, isPlaying would still be
        // true.
        controller.pause().stop(); // left: it stays paused while away, and plays on when back
        idleFor(3500);
        assertFalse(video.isPlaying());
        controller.restart().resume();
        idleFor(3500);
        assertTrue(video.isPlaying());
    }

    // Job 1: holding "hold to talk" records from the microphone; letting go plays the recording back
    @Test
    public void holdToTalkRecordsAndPlaysBack() throws Exception {
        loggedInMain().findViewById(R.id.rlRoom0).performClick();
        next().get().findViewById(R.id.rlDoorbell).performClick();
        Activity play = next().get();
        // The recorder's output file is registered with a 2 s length and no preparation delay, so
        // playback of it can start as soon as it is asked for.
        DataSource recording = DataSource.toDataSource(SdUtil.getDownPath() + "rec_audio.mp3");
        ShadowMediaPlayer.addMediaInfo(recording, new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so the test can count players and
        // inspect the one that plays the recording.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        View button = play.findViewById(R.id.btnVoice);

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof RecAudioPopup && popup.isShowing());
        // recorder is a private field of the AudioUtil singleton; reflection reads it so its
        // shadow state, path and source can be checked.
        Field field = AudioUtil.class.getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(AudioUtil.getInstance()));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(SdUtil.getDownPath() + "rec_audio.mp3", recorder.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());

        // Lifting the finger 100 ms after pressing ends the hold, which should close the popup,
        // release the recorder and start playback.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertFalse(popup.isShowing());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        // Only the last tone is checked, so tones played earlier in the flow do not matter.
        assertEquals(ToneGenerator.TONE_PROP_ACK, tones.get(tones.size() - 1).type());
        assertEquals(1, players.size());
        assertEquals(recording, players.get(0).getDataSource());
        assertTrue(players.get(0).isReallyPlaying());
    }

    // BtkVideoView plays its queue in order, seeks only once playing, shows the spinner at the end.
    @Test
    public void videoViewQueueAndPendingSeek() throws Exception {
        // Both are prepared 0.5 s after they are set: a runs 2 s and b 8 s.
        String a = video("/a.mp4", 2000);
        String b = video("/b.mp4", 8000);
        BtkVideoView view = new BtkVideoView(Robolectric.buildActivity(Activity.class).setup().get());
        view.addPath(a);
        view.addPath(b);
        view.play();
        // 600 ms passes a's 500 ms preparation, so a is playing and reports its 2000 ms length.
        idleFor(600);
        assertTrue(view.isPlaying());
        assertEquals(2000, view.getDuration());
        // At 3.1 s a has ended at about 2.5 s and b has taken over; only b is left in the path
        // list.
        idleFor(2500);
        assertEquals(8000, view.getDuration());
        assertEquals(Arrays.asList(b), view.getPathList());
        // Right after the seek the position is still under 1 s, so the seek is held until b is
        // playing and then applied within the next second.
        view.seekTo(5000);
        assertTrue(view.getCurrentPosition() < 1000);
        idleFor(1000);
        assertTrue(view.getCurrentPosition() >= 5000);
        // From about 5 s into b, 3 s more reaches b's 8 s end, leaving the queue empty and the
        // spinner shown.
        idleFor(3000);
        assertFalse(view.isPlaying());
        assertTrue(view.getPathList().isEmpty());
        assertEquals(View.VISIBLE, view.findViewById(R.id.progressBar).getVisibility());
    }

    // Job 2: mine → lab → visitor
    @Test
    public void visitorRingsShortcutsAndAnswer() throws Exception {
        mine().findViewById(R.id.tvLaboratory).performClick();
        next().get().findViewById(R.id.tvTwo).performClick();
        Activity visitor = next().get();

        // Two rings after 1.5 s, the older one wider
        idleFor(1500);
        // Drawing into a shadowed canvas records each circle, so count and radius can be read
        // back.
        Canvas canvas = new Canvas();
        visitor.findViewById(R.id.waveView).draw(canvas);
        var drawn = shadowOf(canvas);
        assertEquals(2, drawn.getCirclePaintHistoryCount());
        assertTrue(drawn.getDrawnCircle(0).radius > drawn.getDrawnCircle(1).radius);
        assertTrue(drawn.getDrawnCircle(1).radius > Util.dp2px(35));

        // Clips pair with rows by index: clicking rows[i] must play clips[i].
        int[] clips = {R.raw.wating_jiu_dao_jia, R.raw.wating_lai_kai_men, R.raw.sorry_yu_nin_lian_xi,
                R.raw.sorry_fang_men_kou, R.raw.warning_li_kai};
        int[] rows = {R.id.tvAudio0, R.id.tvAudio1, R.id.tvAudio2, R.id.tvAudio3, R.id.tvAudio4};
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (int i = 0; i < rows.length; i++) {
            // Each clip is registered under its android.resource URI with a 3 s length and no
            // delay, so it plays at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + app.getPackageName() + "/" + clips[i]), new ShadowMediaPlayer.MediaInfo(3000, 0));
            // The dialog is opened anew each round because choosing a row dismisses it.
            click(visitor, R.id.tvShortcut);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(rows[i]).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertEquals("语音播报成功", ShadowToast.getTextOfLatestToast());
            // The newest player created is the one started by this row's click.
            ShadowMediaPlayer clip = players.get(players.size() - 1);
            assertEquals(clips[i], clip.getSourceResId());
            assertTrue(clip.isReallyPlaying());
        }

        click(visitor, R.id.tvAnswer);
        // Answering starts PlayActivity; refusing finishes the visitor screen.
        assertEquals(PlayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(visitor, R.id.tvRefuse);
        assertTrue(visitor.isFinishing());
    }

    // Job 3: mine → album
    @Test
    public void albumListsShotsAndOpensPreview() throws Exception {
        // The name matches the shot_ prefix and .png suffix, and the file is written before the
        // album opens so the listing sees it.
        File shot = new File(SdUtil.getShotPath(), "shot_2024-05-06 07:08:09.png");
        BitmapUtil.saveBitmapAsPng(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), shot);
        mine().findViewById(R.id.tvPhoto).performClick();
        Activity album = next().get();
        TabLayout tabs = album.findViewById(R.id.tabLayout);
        ViewPager pager = album.findViewById(R.id.viewPager);
        assertEquals(2, tabs.getTabCount());

        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // Page 0 lists shots and page 1 videos; only the shot written above exists, so the video
        // grid is empty.
        GridView shots = pages.getItem(0).getView().findViewById(R.id.gridView);
        GridView videos = pages.getItem(1).getView().findViewById(R.id.gridView);
        assertEquals(1, shots.getAdapter().getCount());
        TextView name = shots.getAdapter().getView(0, null, shots).findViewById(R.id.tvName);
        assertEquals(shot.getName(), name.getText().toString());
        assertEquals(0, videos.getAdapter().getCount());

        // Selecting a tab moves the pager, and moving the pager selects the tab: both directions
        // are checked.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        idle();
        assertEquals(0, tabs.getSelectedTabPosition());

        // Clicking the first shot opens the preview with that shot's path as the filePath extra.
        shots.performItemClick(null, 0, 0);
        Activity preview = next().get();
        assertTrue(preview instanceof ImagePreviewActivity);
        assertEquals(shot.getPath(), preview.getIntent().getStringExtra("filePath"));
    }

    // Job 3, storage refused: the toast and no album. Native graphics gives this test a sandbox of
    // its own: PermissionUtil keeps the first context it is given, so this must be the first there.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumWithoutStorage() throws Exception {
        Activity main = mine();
        // Denied only after the main screen is built, so the earlier screens still had storage.
        shadowOf(app).denyPermissions(STORAGE);
        main.findViewById(R.id.tvPhoto).performClick();
        // The photo click starts an activity that asks for storage; the test answers with both
        // permissions denied.
        Activity bridge = next().get();
        var request = shadowOf(bridge).getLastRequestedPermission();
        bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        String denied = app.getString(R.string.permission_fail_storage);
        // The toast may follow work off the main thread, so it is polled for instead of read at
        // once.
        await(() -> denied.equals(ShadowToast.getTextOfLatestToast()));
        // Every remaining started intent is drained, and none may open the album.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(String.valueOf(started.getComponent()).contains("AlbumActivity"));
        }
    }

    // Job 4: a raw H.264 stream and an ADTS AAC stream muxed into one MP4
    @Test
    public void mergeMuxesBothTracks() throws Exception {
        File h264 = new File(app.getCacheDir(), "v.h264");
        File aac = new File(app.getCacheDir(), "a.aac");
        String out = new File(app.getCacheDir(), "out.mp4").getPath();
        // Access unit delimiter, SPS (baseline, 16x16), PPS, IDR slice (idr_pic_id 0), AUD, IDR (1)
        byte[] aud = {0, 0, 0, 1, 9, (byte) 0xF0};
        write(h264, aud, new byte[]{0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0x79,
                0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, -1, 1},
                aud, new byte[]{0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x82, 0x3F, 1});
        // ADTS frames: AAC LC, 44.1 kHz, stereo, 16 bytes each
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x02, 0x1F, (byte) 0xFC, 0x21, 0, 0, 0, 0, 0, 0, 0, 7};
        write(aac, frame, frame, frame, frame, frame);

        // On success merge returns a file at the requested output path.
        assertEquals(out, Mp4ParserUtil.merge(h264.getPath(), aac.getPath(), out).getPath());
        List<Track> tracks = MovieCreator.build(out).getTracks();
        assertEquals(2, tracks.size());
        // The two access units give two video samples, and the five ADTS frames give five audio
        // samples.
        assertEquals("vide", tracks.get(0).getHandler());
        assertEquals(2, tracks.get(0).getSamples().size());
        assertEquals("soun", tracks.get(1).getHandler());
        assertEquals(5, tracks.get(1).getSamples().size());

        // A missing video input yields null, as does a second input that is not AAC.
        assertNull(Mp4ParserUtil.merge(h264.getPath() + ".none", aac.getPath(), out + "2"));
        assertNull(Mp4ParserUtil.merge(h264.getPath(), h264.getPath(), out + "3")); // no AAC
        // /proc/self/fd holds one link per open descriptor of this Linux process; no link may
        // resolve to either input after success and both failures.
        for (File fd : new File("/proc/self/fd").listFiles()) { // both inputs closed each time
            String target = fd.getCanonicalPath(); // the file an open descriptor reads
            assertFalse(target.equals(h264.getCanonicalPath()) || target.equals(aac.getCanonicalPath()));
        }
    }

    // The album lists files of one suffix in any case, newest first, then by name; none for no folder.
    @Test
    public void albumFileListing() throws Exception {
        File dir = new File(app.getCacheDir(), "list");
        // A folder that does not exist gives an empty list, not null.
        assertTrue(AlbumAdapter.listFiles(dir.getPath(), ".png").isEmpty());
        // This makes a directory named d.png; it is absent from the expected list, so directories
        // are skipped despite the suffix.
        new File(dir, "d.png").mkdirs();
        File b = touch(dir, "b.png", 2000000000000L);
        File c = touch(dir, "c.png", 2000000000000L);
        File a = touch(dir, "a.PNG", 2100000000000L);
        touch(dir, "x.mp4", 2200000000000L);
        // Traced: a.PNG is newest and matches despite its case, c and b tie at the same time with
        // c ahead of b, and x.mp4 is newest of all but has the wrong suffix.
        assertEquals(Arrays.asList(a, c, b), AlbumAdapter.listFiles(dir.getPath(), ".png"));
    }

    /**
     * A one-byte file with its modification time set, so the listing test can control the order.
     */
    private static File touch(File dir, String name, long time) throws IOException {
        File file = new File(dir, name);
        write(file, new byte[1]);
        file.setLastModified(time);
        return file;
    }

    /**
     * Creates the parent folders, then writes the parts in order as one file; try-with-resources
     * closes the stream even when a write fails.
     */
    private static void write(File file, byte[]... parts) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (byte[] part : parts) out.write(part);
        }
    }

    // A file the stand-in player knows as a video of the given length, prepared in 0.5 s.
    private String video(String name, int duration) throws IOException {
        // Under external storage so the app's own paths can reach it; 2048 zero bytes make the
        // file exist and be non-empty.
        String path = Environment.getExternalStorageDirectory() + name;
        write(new File(path), new byte[2048]);
        // MediaInfo takes the length and a 500 ms preparation delay, both in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 500));
        return path;
    }

    // Signs up and logs in a new user with the Bmob stand-in, then runs the app from its start.
    private Activity loggedInMain() throws Exception {
        BmobUser user = new BmobUser();
        // nanoTime gives each call its own user name, so signing up never collides with an earlier
        // user.
        user.setUsername("t7-" + System.nanoTime());
        user.setPassword("pw-t7");
        // Results are ignored; idling after each call lets its callback run before the next step.
        SaveListener<BmobUser> none = new SaveListener<BmobUser>() {
            @Override
            public void done(BmobUser result, BmobException e) {
            }
        };
        user.signUp(none);
        idle();
        user.login(none);
        idle();
        // Follows each started activity from the splash screen until MainActivity appears; if none
        // starts, next() fails after 5 s.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (!(activity instanceof MainActivity)) activity = next().get();
        idle();
        return activity;
    }

    private Activity mine() throws Exception {
        Activity main = loggedInMain();
        ((ViewGroup) main.findViewById(R.id.bottomNavigationBar)).getChildAt(3).performClick();
        idle();
        return main;
    }

    // Builds the activity started next, waiting for work off the main thread.
    private ActivityController<? extends Activity> next() throws Exception {
        // The lambda stores the intent in started as a side effect, so the class name can be read
        // once await returns.
        await(() -> (started = shadowOf(app).getNextStartedActivity()) != null);
        Class<?> type = Class.forName(started.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, with the original intent and
        // its extras.
        return Robolectric.buildActivity(type.asSubclass(Activity.class), started).setup();
    }

    /**
     * Polls every 10 ms for up to 5 s, idling the main looper each time so results posted from
     * other threads get delivered; the condition is checked first, so a true one returns without
     * idling.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            idle();
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles after the click so posted work and toasts are in place before the caller asserts.
        idle();
    }

    private void assertToast(int id) {
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    private static void idle() {
        // Runs only tasks already due; the looper's clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs every task scheduled within that span,
        // which drives the shadow players' timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
