/*
 * Robolectric tests of the main screen reached from SplashActivity with a newly logged-in user.
 * They cover the tabs, the home weather, the room tiles, adding a lamp over Wi-Fi, QR scanning and
 * the Mine rows. Before each test, HttpStandIn serves the temporary folder, and the http and https
 * proxies point at it. Afterwards the server is stopped and the system properties are restored
 * from a copy. Helpers wait by idling the main looper and polling, because permission checks and
 * fetches answer from background work.
 */
package com.belredor.smart.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.belredor.smart.R;
import com.belredor.smart.activity.*;
import com.belredor.smart.util.AccountUtil;
import com.belredor.smart.view.AddDevicePopup;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import me.sugarkawhi.bottomnavigationbar.BottomNavigationBar;
import standin.HttpStandIn;
import standin.LampDevice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5, jobs 1-7, from SplashActivity with a user logged in through the Bmob stand-in. The home
 * tab fetches on start, so HTTP(S) always goes to the HTTP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MainTest {

    /** Files the HTTP stand-in serves: <web>/<host>/<path>. */
    @Rule
    public TemporaryFolder web = new TemporaryFolder();
    /**
     * A copy taken before each test, so properties a test sets are undone afterwards.
     */
    private Properties settings;

    @Before
    public void pointAtHttpStandIn() throws Exception {
        // The clone also covers ppcs.dir and smartconnection.port, which some tests set.
        settings = (Properties) System.getProperties().clone();
        // Passes 0 and uses the port HttpStandIn returns for both proxies.
        String port = String.valueOf(HttpStandIn.start(web.getRoot().getPath(), 0));
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
    }

    @After
    public void restoreSettings() {
        HttpStandIn.stop();
        // Replaces the whole property set with the copy, dropping anything the test added.
        System.setProperties(settings);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, 10 s at most. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Idles once before the first check and again after each failed one, sleeping 20 ms so
        // background threads can post.
        for (idle(); !condition.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static boolean logged(String text) {
        // Only log entries under the app's own tag are searched.
        return ShadowLog.getLogsForTag("打印日志").stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * Each call takes one start off Robolectric's queue, so a start is seen once.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next start (permission checks answer from a background task), of this type. */
    private static Intent started(Class<?> type) throws Exception {
        // A one-element array lets the lambda keep the intent it took off the queue.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Builds the activity the app starts next, as the system would. */
    private static <T extends Activity> ActivityController<T> next(Class<T> type) throws Exception {
        // Builds with the started intent, so extras such as the DID reach the new screen.
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    private static ActivityController<MainActivity> startMain() throws Exception {
        SaveListener<BmobUser> ok = new SaveListener<BmobUser>() {
            @Override
            public void done(BmobUser result, BmobException e) {
                // Sign-up or login errors fail the test inside the callback.
                assertNull(e);
            }
        };
        BmobUser user = new BmobUser();
        user.setUsername("t5" + System.nanoTime());
        user.setPassword("secret");
        user.signUp(ok);
        user.login(ok);
        idle();
        // Splash starts LoginActivity, and building that screen starts MainActivity for the
        // logged-in user.
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(LoginActivity.class);
        return next(MainActivity.class);
    }

    private static void tab(MainActivity main, int position) {
        ((BottomNavigationBar) main.findViewById(R.id.bottomNavigationBar)).getChildAt(position).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(BaseActivity activity) {
        return ((TextView) activity.getTitleBar().findViewById(R.id.tvTitle)).getText().toString();
    }

    private static void right(BaseActivity activity) {
        activity.getTitleBar().findViewById(R.id.ivRight).performClick();
        idle();
    }

    @Test
    public void tabsSetTitleAndIconAndTheRightIconReachesTheShownTabOnly() throws Exception {
        MainActivity main = startMain().get();
        ImageView icon = main.getTitleBar().findViewById(R.id.ivRight);
        // Expected title per tab, and the screen its right icon opens; null means the icon only
        // toasts.
        String[] titles = {"首页", "设备", "场景", "我的"};
        Class<?>[] opens = {null, AddDeviceActivity.class, null, MsgActivity.class};
        // home again last: a tab shown again still gets its own events only
        for (int position : new int[]{0, 1, 2, 3, 0}) {
            tab(main, position);
            assertEquals(titles[position], title(main));
            // Only the Mine tab shows the message icon; every other tab shows the add icon.
            assertEquals(position == 3 ? R.drawable.icon_msg : R.drawable.icon_add,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Reset, so the null check below sees only this click's toast.
            ShadowToast.reset();
            right(main);
            assertEquals(opens[position] == null ? "开发中" : null, ShadowToast.getTextOfLatestToast());
            if (opens[position] == null) {
                assertNull(nextStarted());
            } else {
                started(opens[position]);
            }
        }
    }

    @Test
    public void homeShowsTheServedWeatherAndKeepsItsLayoutWithout() throws Exception {
        // Mirrors host and path under the folder root, the layout HttpStandIn serves.
        File file = new File(web.getRoot(), "t.weather.sojson.com/api/weather/city/101280601");
        file.getParentFile().mkdirs();
        // The home tab shows the first forecast entry's type and aqi, plus the top-level
        // temperature, humidity and quality.
        Files.write(file.toPath(), ("{\"data\":{\"wendu\":\"27\",\"shidu\":\"81%\",\"quality\":\"良\","
                + "\"forecast\":[{\"type\":\"阵雨\",\"aqi\":\"45\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        MainActivity main = startMain().get();
        waitFor(() -> text(main, R.id.tvWendu).equals("27"));
        assertEquals("阵雨", text(main, R.id.tvTianqi));
        // Humidity and air quality are shown with their labels.
        assertEquals("湿度 81%", text(main, R.id.tvShidu));
        assertEquals("空气质量 45", text(main, R.id.tvKongqi));
        assertEquals("良", text(main, R.id.tvZhiliang));

        // Without the file, the fetch fails; temperature shows -- and humidity keeps the text it
        // had before the fetch.
        file.delete();
        MainActivity bare = startMain().get();
        String humidity = text(bare, R.id.tvShidu);
        waitFor(() -> logged("获取天气失败"));
        assertEquals("--", text(bare, R.id.tvWendu));
        assertEquals(humidity, text(bare, R.id.tvShidu));
    }

    @Test
    public void roomTilesOpenTheirRoomAndItsRows() throws Exception {
        MainActivity main = startMain().get();
        // Tiles in layout order and the room title each must open.
        int[] tiles = {R.id.rlRoom0, R.id.rlRoom1, R.id.rlRoom2, R.id.rlRoom3, R.id.rlRoom4, R.id.rlRoom5};
        String[] rooms = {"客厅", "卧室", "餐厅", "书房", "厨房", "浴室"};
        RoomDeviceActivity room = null;
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // Each tile opens a new room screen; the last one is kept for the rows below.
            room = next(RoomDeviceActivity.class).get();
            assertEquals(rooms[i], title(room));
        }
        room.findViewById(R.id.rlDoorbell).performClick();
        // The doorbell row opens PlayActivity and starts the SDK; the wait ends at its done log.
        started(PlayActivity.class);
        waitFor(() -> logged("初始化SDK结束"));
        room.findViewById(R.id.rlCamera).performClick();
        started(LampActivity.class);
        // while the P2P SDK starts, the lamp screen waits
        AccountUtil.setInitP2pSdk(false);
        // With the flag cleared at the click, the row only toasts; setting it afterwards shows no
        // start was held back for later.
        room.findViewById(R.id.rlCamera).performClick();
        AccountUtil.setInitP2pSdk(true);
        idle();
        assertNull(nextStarted());
        assertEquals("初始化中 请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    /** Active network of the given type (-1: none) and the Wi-Fi's SSID, then the system's broadcast. */
    private static void network(int type, String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        // A negative type sets no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Only this broadcast makes the screen re-read the network state.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** The SSID when the Wi-Fi panel shows, null when the hint shows instead. */
    private static String wifiShown(AddDeviceMtkActivity setup) {
        // Exactly one of the Wi-Fi panel and the hint may be visible.
        boolean info = setup.findViewById(R.id.llWifiInfo).getVisibility() == View.VISIBLE;
        assertEquals(!info, setup.findViewById(R.id.llWifiHint).getVisibility() == View.VISIBLE);
        return info ? text(setup, R.id.tvWifiName) : null;
    }

    @Test
    public void lampAddedOverWifiShowsOnTheDeviceTab() throws Exception {
        // A nanoTime part gives each run its own DID.
        String did = "T5LAMP-" + System.nanoTime() % 1000000 + "-ABCDE";
        // Reserves a port that was free a moment ago and hands its number to the Wi-Fi setup.
        try (DatagramSocket free = new DatagramSocket()) {
            System.setProperty("smartconnection.port", String.valueOf(free.getLocalPort()));
        }
        System.setProperty("ppcs.dir", web.newFolder().getPath());
        LampDevice.start(did);
        try {
            ActivityController<MainActivity> main = startMain();
            // A mobile network, not Wi-Fi, so the setup screen starts on its hint.
            network(ConnectivityManager.TYPE_MOBILE, "Elsewhere");
            // no device yet: the row opens LiveActivity with the default DID
            tab(main.get(), 1);
            main.get().findViewById(R.id.tvDid).performClick();
            // With no device saved, the default DID is passed.
            assertEquals("RTOS-000495-BYYYD", started(LiveActivity.class).getStringExtra("deviceDid"));

            right(main.get());
            next(AddDeviceActivity.class).get().findViewById(R.id.tvLamp).performClick();
            ActivityController<AddDeviceMtkActivity> setup = next(AddDeviceMtkActivity.class);
            // Moves the setup screen on to its Wi-Fi step.
            setup.get().findViewById(R.id.btnResetNext).performClick();
            // not on Wi-Fi: the hint; changes reach the screen through its receiver
            assertNull(wifiShown(setup.get()));
            // No network still shows the hint; only a Wi-Fi network shows the panel with its SSID.
            network(-1, "HomeNet");
            assertNull(wifiShown(setup.get()));
            network(ConnectivityManager.TYPE_WIFI, "HomeNet");
            assertEquals("HomeNet", wifiShown(setup.get()));
            ((EditText) setup.get().findViewById(R.id.etWifiPwd)).setText("pass1234");
            setup.get().findViewById(R.id.btnSubmit).performClick();
            // The screen finishes once the device has answered.
            waitFor(() -> setup.get().isFinishing());
            assertEquals("配置网络成功", ShadowToast.getTextOfLatestToast());
            setup.pause().stop().destroy();

            // Pausing and resuming makes the device tab show the DID just added.
            main.pause().resume();
            assertEquals(did, text(main.get(), R.id.tvDid));
            main.get().findViewById(R.id.tvDid).performClick();
            next(LiveActivity.class).get().findViewById(R.id.btnConnect).performClick();
            // Connecting from the live screen logs the SDK version.
            assertTrue(logged("尚云P2P_SDK版本： 1.0.0.0"));
        } finally {
            // Stops the device even when an assertion failed.
            LampDevice.stop();
        }
    }

    // No device answers within 30 s: the screen stops sending the Wi-Fi details and frees its port
    @Test
    public void wifiSetupTimesOut() throws Exception {
        // This socket takes the device's port but never answers.
        try (DatagramSocket device = new DatagramSocket()) {
            System.setProperty("smartconnection.port", String.valueOf(device.getLocalPort()));
            ActivityController<MainActivity> main = startMain();
            tab(main.get(), 1);
            right(main.get());
            next(AddDeviceActivity.class).get().findViewById(R.id.tvLamp).performClick();
            ActivityController<AddDeviceMtkActivity> setup = next(AddDeviceMtkActivity.class);
            setup.get().findViewById(R.id.btnResetNext).performClick();
            network(ConnectivityManager.TYPE_WIFI, "HomeNet");
            setup.get().findViewById(R.id.btnSubmit).performClick();
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            // Blocks until the first packet arrives, proving sending had begun.
            device.receive(packet);
            // Advances the main looper's clock by 30 s, which triggers the timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals("连接超时 请重试", ShadowToast.getTextOfLatestToast());
            assertTrue(setup.get().isFinishing());
            // Drains packets already in flight, stopping once none arrives within 100 ms; then
            // allows 1.5 s for any further packet.
            device.setSoTimeout(100);
            try {
                while (true) {
                    device.receive(packet); // what was on its way before the stop
                }
            } catch (SocketTimeoutException drained) {
                device.setSoTimeout(1500);
            }
            try {
                device.receive(packet);
                fail("still sending");
            } catch (SocketTimeoutException stopped) {
                // nothing more comes
            }
            setup.pause().stop().destroy();
            // Binding port 6000 throws if the screen still holds it, which fails the test.
            new DatagramSocket(6000).close();
        }
    }

    @Test
    public void scanReturnsOnlyAcceptedCodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission, camera feature and one camera, so ScanActivity can open its preview.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity main = startMain().get();
        tab(main, 1);
        right(main);
        // The add-device screen's right icon opens the scanner.
        right(next(AddDeviceActivity.class).get());
        ActivityController<ScanActivity> controller = next(ScanActivity.class);
        controller.recreate(); // e.g. turned: the new screen keeps the title and the caller
        ScanActivity scan = controller.get();
        assertEquals("添加设备", text(scan, R.id.tvTitle));

        TextView light = scan.findViewById(R.id.tvLight);
        for (String label : new String[]{"关闭闪光灯", "打开闪光灯"}) {
            light.performClick();
            assertEquals(label, light.getText().toString());
            // The off label goes with the flash-on icon, and the on label with the flash-off icon.
            assertEquals(label.startsWith("关") ? R.drawable.icon_flash_light_on : R.drawable.icon_flash_light_off,
                    shadowOf(light.getCompoundDrawables()[1]).getCreatedFromResId());
        }

        // Text that is not a URL is ignored: no toast, and the screen stays.
        scan.onQRCodeRead("lamp 12345", null);
        idle();
        assertFalse(scan.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
        // An accepted code is toasted and closes the screen.
        scan.onQRCodeRead("http://device.example/lamp?id=7", new PointF[]{new PointF(1, 2)});
        idle();
        assertEquals("http://device.example/lamp?id=7", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void messagesPersonalCenterAndAddDevicePopup() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = startMain().get();
        tab(main, 3);
        right(main);
        assertEquals("系统消息", title(next(MsgActivity.class).get()));
        // Opens the personal center through its static entry point.
        PersonalCenterActivity.gotoActivity(main);
        next(PersonalCenterActivity.class).get().findViewById(R.id.tvAbout).performClick();
        started(AboutActivity.class);

        AddDevicePopup popup = new AddDevicePopup(main);
        for (int row : new int[]{R.id.tvHand, R.id.tvLan, R.id.tvScan}) {
            ShadowToast.reset();
            popup.showAsDropDown(main.getTitleBar());
            // Every row closes the popup; only tvHand toasts.
            popup.getContentView().findViewById(row).performClick();
            idle();
            assertFalse(popup.isShowing());
            assertEquals(row == R.id.tvHand ? "手动添加" : null, ShadowToast.getTextOfLatestToast());
        }
        // tvScan's start is the next one queued, which also shows tvLan started no screen.
        started(ScanActivity.class);
    }

    @Test
    public void mineRowsActAsWritten() throws Exception {
        // Storage permissions are granted before the rows are clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain().get();
        tab(main, 3);
        main.findViewById(R.id.tvVersion).performClick();
        idle();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.tvShare).performClick();
        // The share row starts an intent that carries the share intent in EXTRA_INTENT, as a
        // chooser does.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("安家APP,是一款全家庭式的智能家居控制平台"));

        // Rows and the screens they must open, in the same order.
        int[] rows = {R.id.tvPhoto, R.id.tvSetting, R.id.tvFeedback, R.id.tvAbout, R.id.tvLaboratory};
        Class<?>[] screens = {AlbumActivity.class, SettingActivity.class, FeedbackActivity.class,
                AboutActivity.class, LabActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            started(screens[i]);
        }
    }
}
