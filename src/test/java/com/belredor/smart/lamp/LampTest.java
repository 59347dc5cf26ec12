/*
 * Tests the lamp screen, reached from the main screen through the first room tile and its camera
 * row. Most tests start LampDevice under a DID first; offlineLampCloses starts none. Once
 * MainActivity reports the P2P SDK ready, the test opens LampActivity and follows its log view for
 * the JSON written and read. The controller is kept in a field so closeLamp can destroy the screen
 * after each test. Settings for the alarm go through SharePreferenceUtil and are read back by the
 * screens.
 */
package com.belredor.smart.lamp;

import android.app.*;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.widget.*;

import com.belredor.smart.R;
import com.belredor.smart.activity.LampActivity;
import com.belredor.smart.util.*;
import com.p2p.pppp_api.PPCS_APIs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.time.*;
import java.util.*;

import standin.LampDevice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, jobs 1-4: the lamp screen, from a room's camera row. */
@RunWith(RobolectricTestRunner.class)
public class LampTest extends Flow {
    /**
     * Set by lamp(room); a test that fails before opening the screen leaves it null.
     */
    private ActivityController<LampActivity> lamp;

    @After
    public void closeLamp() {
        // JUnit makes a new instance per test, so this is null unless this test opened the screen.
        if (lamp != null) {
            lamp.destroy(); // leaves EventBus
        }
    }

    private static Activity room() {
        Activity main = main();
        click(main, R.id.rlRoom0);
        return next(main);
    }

    private LampActivity lamp(Activity room) {
        // Until the SDK flag is set, the camera row only toasts and starts nothing, as
        // lampIsControlled shows.
        until(AccountUtil::isInitP2pSdk);
        click(room, R.id.rlCamera);
        lamp = start(room);
        log = lamp.get().findViewById(R.id.tvLog);
        return lamp.get();
    }

    private static int bg(Activity a) {
        // Returns the resource id the background drawable was created from, so it compares
        // directly with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(R.id.ivBg)).getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static long seconds(int hour, int minute) { // today
        // Callers pass hour + 1 or hour + 2, which can reach 24 or 25. At 23:00, hour + 1 = 24
        // wraps to 00 of the same date, not the next day.
        return LocalDate.now().atTime(hour % 24, minute).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    @Test
    public void lampIsControlled() {
        LampDevice.start("RTOS-000495-BYYYD");
        Activity room;
        // While this lock is held, the SDK start cannot finish, so the click below finds the SDK
        // not ready.
        synchronized (PPCS_APIs.class) { // holds MainActivity's SDK start
            room = room();
            click(room, R.id.rlCamera);
            assertEquals("初始化中 请稍后再试", toast());
            // The click started no screen.
            assertNull(shadowOf(room.getApplication()).getNextStartedActivity());
        }
        LampActivity a = lamp(room);
        // On connect, the screen writes cmd 0 first; the device answers with cmd 1, power 0 and
        // brightness 100.
        see("写入数据：{\"cmd\":0");
        see("读取数据：{\"cmd\":1,\"message\":\"lamp state\",\"power\":0,\"brightness\":100");
        // Power 0 shows the black image; power 1 shows the blue one.
        assertEquals(R.drawable.img_lamp_status_black, bg(a));
        click(a, R.id.rlSwitch);
        see("lamp state\",\"power\":1,\"brightness\":100");
        assertEquals(R.drawable.img_lamp_status_blue, bg(a));

        click(a, R.id.rlBrightness);
        SeekBar bar = dialog().findViewById(R.id.sbBrightness);
        assertEquals(100, bar.getProgress());
        // Moving the bar already changes the lamp image's alpha on screen.
        bar.setProgress(40);
        ImageView lampImage = a.findViewById(R.id.ivLamp);
        assertEquals(0.5f, lampImage.getAlpha(), 0.001f);
        // Resetting the alpha to 1 means the wait below can only pass once the device's reply sets
        // it again.
        lampImage.setAlpha(1f);
        // No touch happens in the test, so the stop-tracking callback is called directly; that is
        // what sends brightness 40.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        see("lamp state\",\"power\":1,\"brightness\":40");
        until(() -> Math.abs(lampImage.getAlpha() - 0.5f) < 0.001f); // from the device's reply

        click(a, R.id.rlTwinkle);
        // Confirming with both fields empty is refused.
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("请检查输入", toast());
        click(a, R.id.rlTwinkle);
        ((EditText) dialog().findViewById(R.id.etBrightTime)).setText("9999999"); // ms beyond an int
        ((EditText) dialog().findViewById(R.id.etIntervalTime)).setText("3");
        // This entry is refused as well.
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("请检查输入", toast());
        click(a, R.id.rlTwinkle);
        ((EditText) dialog().findViewById(R.id.etBrightTime)).setText("2");
        ((EditText) dialog().findViewById(R.id.etIntervalTime)).setText("3");
        // Seconds are sent as milliseconds: 2 becomes 2000 and 3 becomes 3000.
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        see("lamp twinkle set");
        // One cmd 3 write in the log proves the two refused attempts sent nothing.
        assertEquals(1, count(log, "写入数据：{\"cmd\":3,"));
        assertTrue(text(log).contains("\"brightTime\":2000,\"intervalTime\":3000}"));

        click(a, R.id.rlTiming);
        Activity timing = next(a);
        TimePicker picker = timing.findViewById(R.id.timePicker);
        int hour = LocalTime.now().getHour();
        // The picker starts on the open-time row; clicking rlCloseTime moves it to the close-time
        // row, and the minute is left as shown.
        picker.setHour((hour + 1) % 24);
        click(timing, R.id.rlCloseTime);
        picker.setHour((hour + 2) % 24);
        click(timing, R.id.tvRight);
        see("lamp timing set");
        int minute = picker.getMinute();
        assertTrue(text(log).contains("\"openTime\":" + seconds(hour + 1, minute)
                + ",\"closeTime\":" + seconds(hour + 2, minute) + ","));
        click(a, R.id.rlTiming); // confirmed untouched: both rows send the time they show
        timing = next(a);
        picker = timing.findViewById(R.id.timePicker);
        // The open screen shows the same time in both rows, so both values are equal.
        long shown = seconds(picker.getHour(), picker.getMinute());
        click(timing, R.id.tvRight);
        see("\"openTime\":" + shown + ",\"closeTime\":" + shown + ",");

        click(a, R.id.rlSwitch);
        // Switching off keeps the last brightness, 40.
        see("lamp state\",\"power\":0,\"brightness\":40");
    }

    @Test
    public void sensorAlarmFollowsTheSetting() throws Exception {
        LampDevice.start("RTOS-000495-BYYYD");
        LampActivity a = lamp(room());
        see("lamp state");
        NotificationManager notes = a.getSystemService(NotificationManager.class);
        Vibrator vibrator = a.getSystemService(Vibrator.class);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer created from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // With the alarm setting off, a sensor alarm still arrives, but it must raise no
        // notification, vibration or sound.
        SharePreferenceUtil.putBoolean(ShareKey.lampSwitchSafe, false);
        click(a, R.id.rlSensor);
        see("lamp sensor alarm");
        click(a, R.id.rlSwitch); // its answer comes after the alarm's
        see("lamp state\",\"power\":1");
        // Checks, in order: notification count, vibration milliseconds, players created.
        assertEquals("0 0 0", shadowOf(notes).size() + " " + shadowOf(vibrator).getMilliseconds() + " " + players.size());

        SharePreferenceUtil.putBoolean(ShareKey.lampSwitchSafe, true);
        // Duration 10 gives 10000 ms of vibration and ends playback after 10 s.
        SharePreferenceUtil.putInt(ShareKey.lampDurationInt, 10);
        SharePreferenceUtil.putInt(ShareKey.lampAudioType, 2);
        // Keys the descriptor by its offset, so the DataSource built here matches the one the app
        // builds for the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor sound = a.getAssets().openFd("audio/weixian.mp3");
        DataSource source = DataSource.toDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength());
        sound.close(); // needs --add-opens java.base/java.io=ALL-UNNAMED, as AudioUtil does
        // The media is 60 s long, so an end at 11 s comes from the duration setting and not from
        // the file running out.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
        click(a, R.id.rlSensor);
        until(() -> shadowOf(notes).size() == 1);
        assertEquals("安防警报", shadowOf(notes).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(10000, shadowOf(vibrator).getMilliseconds());
        // The only player created must be the one for the registered asset.
        ShadowMediaPlayer player = players.get(0); // only the chosen sound can play
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Still playing after 10 s and ended by 11 s.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void settingsAreKept() {
        LampDevice.start("RTOS-000495-BYYYD");
        LampActivity a = lamp(room());
        click(a, R.id.tvRight);
        Activity s = next(a);
        // Defaults: alarm on, vibration on, 5 seconds, the red-level sound.
        assertEquals("true 开启 5秒钟 红色级别", settings(s));
        click(s, R.id.switchSafe);
        // With the alarm switched off, choosing a vibration item only warns.
        choose(s, R.id.tvVibrate, 1);
        assertEquals("安防警报未开启", toast());
        // Duration item 4 is shown as one minute and stored as 60.
        choose(s, R.id.tvDuration, 4);
        choose(s, R.id.tvAudioType, 3);
        // Closing and reopening the settings screen shows the values read back from storage, not
        // the ones left on the old screen.
        s.finish();
        click(a, R.id.tvRight);
        assertEquals("false 关闭 1分钟 防空警报", settings(next(a)));
        assertEquals(60, SharePreferenceUtil.getInt(ShareKey.lampDurationInt));
    }

    private static String settings(Activity s) {
        return ((CompoundButton) s.findViewById(R.id.switchSafe)).isChecked() + " " + text(s.findViewById(R.id.tvVibrate))
                + " " + text(s.findViewById(R.id.tvDuration)) + " " + text(s.findViewById(R.id.tvAudioType));
    }

    private static void choose(Activity a, int row, int item) {
        click(a, row);
        // Clicks list position item with id item; idle lets the dialog's handler update the row.
        dialog().getListView().performItemClick(null, item, item);
        idle();
    }

    @Test
    public void offlineLampCloses() {
        // No device is started, so the connection fails as not online and the screen finishes
        // itself.
        LampActivity a = lamp(room());
        until(a::isFinishing);
        assertEquals("连接失败 设备未联网", toast());
        assertTrue(text(log).contains("ERROR_PPCS_DEVICE_NOT_ONLINE"));
    }
}
