/*
 * Robolectric tests of the about screen's update check and APK download, the web page screen, the
 * hotline dialog and the socket demo. Each one is reached by logging in and following activities
 * from SplashActivity. setUp starts HttpStandIn over a fresh temporary folder and points the JVM
 * http proxy properties at its port, so serve() decides what any plain http URL returns. tearDown
 * stops both servers and clears every property the tests set. Asynchronous work is awaited by
 * polling a condition while the main looper is drained.
 */
package com.belredor.smart.about;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.activity.AboutActivity;
import com.belredor.smart.activity.OkSocketActivity;
import com.belredor.smart.activity.SplashActivity;
import com.belredor.smart.activity.WebActivity;
import com.belredor.smart.util.HttpUtil;
import com.daimajia.numberprogressbar.NumberProgressBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import standin.HttpStandIn;
import standin.SocketServerStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Issue 8: about, update download, web page, hotline, socket demo.
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * The Robolectric application; its shadow records started activities and granted permissions.
     */
    private Application app;
    /**
     * Folder HttpStandIn serves files from, created anew for each test so served files do not
     * carry over between tests.
     */
    private File served;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        served = Files.createTempDirectory("t8-http").toFile();
        // The returned port becomes the proxy port, so http requests that honour the JVM proxy
        // properties reach this server whatever host they name.
        int port = HttpStandIn.start(served.getPath(), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void tearDown() {
        HttpStandIn.stop();
        SocketServerStandIn.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Cleared here as well because socketTalksToServer sets it.
        System.clearProperty("oksocket.pulse.ms");
    }

    // Logged in through the Bmob stand-in, from the start: Splash -> Login -> Main.
    private Activity main() throws Exception {
        // A name made from nanoTime differs on each call, so sign-up never meets a user saved by
        // an earlier test.
        BmobUser user = new BmobUser();
        user.setUsername("t8-" + System.nanoTime());
        user.setPassword("pw123456");
        // The results are ignored; main() relies only on login leaving this user current.
        SaveListener<BmobUser> none = new SaveListener<BmobUser>() {
            @Override
            public void done(BmobUser result, BmobException e) {
            }
        };
        user.signUp(none);
        user.login(none);
        // As in AccountTest.startWhileLoggedIn, the splash screen starts LoginActivity, which
        // starts MainActivity while a user is current. The two follow() calls build those screens
        // in turn.
        Robolectric.buildActivity(SplashActivity.class).setup();
        follow();
        return follow();
    }

    // Main -> Mine -> about.
    private AboutActivity openAbout() throws Exception {
        Activity main = main();
        ((LinearLayout) main.findViewById(R.id.bottomNavigationBar)).getChildAt(3).performClick();
        // Runs the work posted by the tab click before tvAbout is looked up.
        idle();
        main.findViewById(R.id.tvAbout).performClick();
        return (AboutActivity) follow();
    }

    private ActivityController<OkSocketActivity> openSocket() throws Exception {
        OkSocketActivity.gotoActivity(main());
        // Builds the screen from the intent gotoActivity started, as the system would.
        return Robolectric.buildActivity(OkSocketActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    // Builds the activity last started, as the system would.
    private Activity follow() throws Exception {
        // If nothing was started, next is null and the test fails here with a
        // NullPointerException.
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Gives asynchronous work ten seconds. Each round sleeps 20 ms and then drains the main
        // looper, so callbacks posted from background threads can run and change the condition.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            // The condition is checked before the deadline, so work already finished passes
            // without any wait.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            idle();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Dialog checkUpdate(AboutActivity about, boolean installsAllowed) {
        // Storage permissions are granted so the click reaches the update flow. installsAllowed
        // sets what canRequestPackageInstalls answers, which decides between downloading and the
        // authorize dialog in the tests below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(installsAllowed);
        about.findViewById(R.id.tvUpdate).performClick();
        // The most recently shown dialog, which the tests take to be the one the click opened.
        return ShadowDialog.getLatestDialog();
    }

    private void serve(String path, byte[] body) throws Exception {
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        // 300000 bytes with a middle run of sevens between index 100000 and 199999, so a download
        // that drops, repeats or zero-fills a chunk fails the byte comparison below.
        byte[] apk = new byte[300000];
        Arrays.fill(apk, 100000, 200000, (byte) 7);
        // Served at the host and path of the APK link the update dialog downloads.
        serve("file.mafengwo.net/m_file/WengWeng5.0.5_mfw.apk", apk);
        AboutActivity about = openAbout();
        assertEquals("Current version: 1.0.0 (1)", text(about.getWindow().getDecorView(), R.id.tvVersion));

        final Dialog dialog = checkUpdate(about, true);
        View view = dialog.getWindow().getDecorView();
        assertEquals("New version: 1.01", text(view, R.id.tvVersionName));
        assertTrue(text(view, R.id.tvReleaseNote).startsWith("1.全屏控制模式"));
        view.findViewById(R.id.tvSubmit).performClick();
        // The dialog closes when the download ends, and the test waits for that rather than for a
        // callback.
        await(() -> !dialog.isShowing());
        NumberProgressBar bar = view.findViewById(R.id.progressBar);
        // After completion the progress bar stays visible and shows 100.
        assertTrue(bar.getVisibility() == View.VISIBLE && bar.getProgress() == 100);
        // The APK lands in SdUtil's download folder as Belredor.apk.
        File saved = new File(Environment.getExternalStorageDirectory(), "Belredor/download/Belredor.apk");
        assertTrue(Arrays.equals(apk, Files.readAllBytes(saved.toPath())));
        // The installer is started with a VIEW intent of the package-archive type. Its data is a
        // content URI from the app's provider that ends in the saved file's path, and read
        // permission on that URI is granted.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
        assertTrue(install.getData().toString(), install.getData().toString().matches("content://com.belredor.smart.provider/.*/Belredor/download/Belredor.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void updateFailsOrIsNotAllowed() throws Exception {
        AboutActivity about = openAbout();
        // Nothing served: the download fails.
        final Dialog dialog = checkUpdate(about, true);
        dialog.findViewById(R.id.tvSubmit).performClick();
        await(() -> !dialog.isShowing());
        assertEquals("下载失败！", ShadowToast.getTextOfLatestToast());
        // A failed download must not start the installer.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Installs from unknown sources not allowed: the to_authorize dialog opens the setting.
        Dialog update = checkUpdate(about, false);
        // The update dialog stays open under the authorize dialog, which is why it is closed by
        // hand at the end.
        update.findViewById(R.id.tvSubmit).performClick();
        // Waits until the latest dialog has a tvTitle, that is, until the authorize dialog has
        // replaced the update dialog as the latest.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle) != null);
        View authorize = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Authorize", text(authorize, R.id.tvTitle));
        authorize.findViewById(R.id.tvRight).performClick();
        Intent setting = shadowOf(app).getNextStartedActivity();
        // The unknown-sources setting is opened for this app's own package.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES + " package:com.belredor.smart", setting.getAction() + " " + setting.getDataString());

        update.findViewById(R.id.ivClose).performClick();
        assertFalse(update.isShowing());
    }

    @Test
    public void downloadReportsRisingProgressThenSuccess() throws Exception {
        // 1 << 20 is 1048576 zero bytes, enough for several progress reports.
        serve("host.example/big.bin", new byte[1 << 20]);
        // Callbacks may arrive from another thread while await() reads on the test thread, so the
        // list is copy-on-write.
        final List<Object> events = new CopyOnWriteArrayList<>();
        HttpUtil.getInstance().downloadFile(app, "http://host.example/big.bin", "big.bin", new HttpUtil.DownloadCallback() {
            @Override
            public void onSuccess() {
                events.add("success");
            }
            @Override
            public void onProgress(int progress) {
                events.add(progress);
            }
            @Override
            public void onFailed() {
                events.add("failed");
            }
        });
        await(() -> events.contains("success") || events.contains("failed"));
        String seen = events.toString();
        // The expected shape is rising progress values, then 100, then success. More than four
        // events means at least four progress values, for example [12, 40, 77, 100, success].
        assertTrue(seen, seen.endsWith(", 100, success]") && events.size() > 4);
        // Each progress value must exceed the one before it; the loop stops before the final
        // success entry.
        for (int i = 1; i < events.size() - 1; i++) {
            assertTrue(seen, (Integer) events.get(i) > (Integer) events.get(i - 1));
        }
    }

    @Test
    public void websiteOpensWebPage() throws Exception {
        AboutActivity about = openAbout();
        about.findViewById(R.id.tvAgreement).performClick();
        // Taking this intent off the queue leaves the website click's intent next for follow().
        assertEquals("http://www.vendor.example", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        about.findViewById(R.id.tvWebsite).performClick();
        WebActivity web = (WebActivity) follow();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals("http://www.vendor.example", shadowOf(webView).getLastLoadedUrl());

        TextView title = web.getTitleBar().findViewById(R.id.tvTitle);
        // An eight-character title is shown whole, while the eleven-character "Vendor home" is cut
        // to its first six characters plus "...".
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Vendor12");
        assertEquals("Vendor12", title.getText().toString());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Vendor home");
        assertEquals("Vendor...", title.getText().toString());

        // A link followed in the page: back returns in the page, then closes.
        shadowOf(webView).pushEntryToHistory("http://www.vendor.example");
        shadowOf(webView).pushEntryToHistory("http://www.vendor.example/news");
        web.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void servicePhoneDials() throws Exception {
        AboutActivity about = openAbout();
        about.findViewById(R.id.tvServicePhone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.getWindow().getDecorView();
        assertEquals("Customer hotline", text(view, R.id.tvTitle));
        assertEquals("Tap OK to dial", text(view, R.id.tvContent));
        // tvRight confirms: it starts ACTION_DIAL, which only opens the dialer with the number,
        // and dismisses the dialog.
        view.findViewById(R.id.tvRight).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:075500000000", dial.getAction() + " " + dial.getDataString());
        assertFalse(dialog.isShowing());

        about.findViewById(R.id.tvServicePhone).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // tvLeft cancels: the dialog closes and nothing is started.
        dialog.findViewById(R.id.tvLeft).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Types the text, taps send and returns what is left in the box, so callers can see whether it
     * was cleared.
     */
    private static String send(Activity screen, String text) {
        EditText input = screen.findViewById(R.id.etInput);
        input.setText(text);
        screen.findViewById(R.id.btnSend).performClick();
        return input.getText().toString();
    }

    /**
     * Counts messages logged under the tag 打印日志 that contain part. An empty part counts only empty
     * messages, not every line.
     */
    private static long logged(String part) {
        return ShadowLog.getLogsForTag("打印日志").stream()
                .filter(l -> part.isEmpty() ? l.msg.isEmpty() : l.msg.contains(part)).count();
    }

    @Test
    public void socketTalksToServer() throws Exception {
        // With pulses every 300 ms, the 16 logged pulse frames awaited below take about 4.8 s,
        // inside await's 10 s limit.
        System.setProperty("oksocket.pulse.ms", "300");
        // Listens on 8080, the port the socket screen connects to, as the plain ServerSocket in
        // the next test also shows.
        SocketServerStandIn.start(8080);
        ActivityController<OkSocketActivity> controller = openSocket();
        OkSocketActivity screen = controller.get();
        // Handshake answered, then pulses go out and are fed (over 5 unfed would drop the link).
        await(() -> logged("开始心跳") == 1 && logged("{\"cmd\":14}") >= 16);

        // An empty message only toasts; a typed one is sent, cleared and comes back.
        int toasts = ShadowToast.shownToastCount();
        send(screen, "");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The box is cleared as soon as the text is sent. The reply arrives later from another
        // thread, hence the await.
        assertEquals("", send(screen, "hi 你好"));
        TextView received = screen.findViewById(R.id.tvReceive);
        await(() -> received.getText().length() > 0);
        // Each received body is shown followed by a newline.
        assertEquals("{\"cmd\":15,\"data\":\"hi 你好\"}\n", received.getText().toString());
        controller.destroy();
    }

    @Test
    public void socketFramesAndDisconnects() throws Exception {
        // No server: the failure is logged and the screen stays usable.
        long failedBefore = logged("");
        // The baseline from logged("") makes the wait below need one new empty message, which the
        // failed connection produces.
        ActivityController<OkSocketActivity> controller = openSocket();
        await(() -> logged("") > failedBefore);
        // Sending with no connection still clears the box and does not throw.
        assertEquals("", send(controller.get(), "nobody"));
        controller.destroy();

        // A peer reading the raw frames: 4-byte big-endian length, then the UTF-8 JSON body.
        try (ServerSocket server = new ServerSocket(8080, 1, InetAddress.getLoopbackAddress())) {
            controller = openSocket();
            OkSocketActivity screen = controller.get();
            // The server binds to the loopback address only, with a backlog of 1; accept blocks
            // until the screen's connection arrives.
            Socket peer = server.accept();
            final List<String> frames = new CopyOnWriteArrayList<>();
            // Reader thread: each frame is a 4-byte length read by readInt, then that many body
            // bytes. Any exception, including end of stream, records EOF and stops the thread.
            new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(peer.getInputStream());
                    while (true) {
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        frames.add(new String(body, StandardCharsets.UTF_8));
                    }
                } catch (Exception e) {
                    frames.add("EOF");
                }
            }).start();
            await(() -> !frames.isEmpty());
            // The first frame the screen sends is the handshake, with cmd 54 and a handshake
            // field.
            JSONObject handshake = new JSONObject(frames.get(0));
            assertTrue(handshake.getInt("cmd") == 54 && handshake.has("handshake"));

            // The answer starts the pulses; two frames in one write are read apart.
            OutputStream out = peer.getOutputStream();
            // Answering with cmd 54 and a handshake field starts the pulses, whose cmd is 14 going
            // by the next frame.
            out.write(frame("{\"cmd\":54,\"handshake\":\"ok\"}"));
            await(() -> frames.size() > 1);
            assertEquals(14, new JSONObject(frames.get(1)).getInt("cmd"));
            // Both bodies go out in a single write, so the screen must split them by their length
            // prefixes. One body is not JSON, and é is two UTF-8 bytes, so lengths must be counted
            // in bytes, not chars.
            out.write(frame("plain 文本", "{\"cmd\":15,\"data\":\"é\"}"));
            TextView received = screen.findViewById(R.id.tvReceive);
            await(() -> received.getText().toString().equals("plain 文本\n{\"cmd\":15,\"data\":\"é\"}\n"));

            // Closing the screen ends the connection.
            controller.destroy();
            // Destroying the activity closes the connection, so the reader's readInt hits end of
            // stream.
            await(() -> frames.contains("EOF"));
            peer.close();
        }
    }

    /**
     * Joins the bodies as length-prefixed frames, with the int written big-endian. A new
     * DataOutputStream for each body writes straight through to out. Example: {"cmd":14} is 10
     * bytes, giving 00 00 00 0A followed by those bytes.
     */
    private static byte[] frame(String... bodies) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String body : bodies) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            new DataOutputStream(out).writeInt(bytes.length);
            out.write(bytes);
        }
        return out.toByteArray();
    }
}
