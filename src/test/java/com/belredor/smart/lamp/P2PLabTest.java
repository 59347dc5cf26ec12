/*
 * Drives the laboratory P2P screen, reached from the Mine tab (bottom bar child 3) and the lab's
 * first row. open picks a bottom tab by position, keeps that fragment's root view in tab and
 * points log at the view's log. The listen, connect and read/write tabs are each driven by clicks
 * and checked through their logs and toasts. errorNames checks BaseTask's code names.
 * headerSizeSetsTheNextRead runs a ReadWriteTask against PPCS_APIs directly, with the test writing
 * what the device would send.
 */
package com.belredor.smart.lamp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.belredor.smart.R;
import com.belredor.smart.fragment.*;
import com.belredor.smart.p2p.task.*;
import com.p2p.pppp_api.PPCS_APIs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import standin.LampDevice;

import static org.junit.Assert.*;

/** Issue 6, jobs 5-7 (Mine, lab, P2P tabs) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class P2PLabTest extends Flow {
    /**
     * The DID LampDevice registers under, and the one the connect and read/write logs must name.
     */
    private static final String DID = "YOUR_DEVICE_DID";
    /**
     * The chosen tab's root view; open sets it before set, logs or see are used.
     */
    private View tab;

    /** Opens the P2P screen on a tab. */
    private void open(int position, Class<? extends Fragment> type) {
        Activity main = main();
        click(((ViewGroup) main.findViewById(R.id.bottomNavigationBar)).getChildAt(3));
        click(main, R.id.tvLaboratory);
        Activity lab = next(main);
        click(lab, R.id.tvOne);
        AppCompatActivity p2p = next(lab);
        click(((ViewGroup) p2p.findViewById(R.id.bottomNavigationBar)).getChildAt(position));
        // The manager holds several fragments, so the one of the wanted type is picked by class.
        for (Fragment f : p2p.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                tab = f.getView();
            }
        }
        log = tab.findViewById(R.id.tvLog);
    }

    private void set(int id, String text) {
        ((EditText) tab.findViewById(id)).setText(text);
    }

    private boolean logs(String text) {
        return text(log).contains(text);
    }

    @Test
    public void listenIsRefusedItsLicence() {
        open(0, P2PDeviceFragment.class);
        assertTrue(logs("API版本: 1.0.0.0"));
        set(R.id.etInitString, "T6-INIT");
        // The listen's worker posts to the main queue first: holding the queue keeps it listening.
        synchronized (Looper.getMainLooper().getQueue()) {
            // Both clicks land while the listen is still running, so the second one finds it busy
            // and only toasts.
            tab.findViewById(R.id.btnConnect).performClick();
            tab.findViewById(R.id.btnConnect).performClick();
            assertEquals("P2P OnListening...", toast());
        }
        // After the lock is released, the listen ends with code -21, and its name is logged.
        see("监听失败（-21） 详细信息：ERROR_PPCS_INVALID_APILICENSE");
        assertTrue(logs("PPCS_Initialize：0 ERROR_PPCS_SUCCESSFUL"));
        assertTrue(logs("网络检测 本地IP："));
    }

    @Test
    public void connectRefusesHalfAWakeupThenRunsUntilDisconnected() {
        LampDevice.start(DID);
        open(1, P2PConnectFragment.class);
        set(R.id.etIP2, "localhost");
        // An IP without a wakeup key is refused first.
        click(tab.findViewById(R.id.btnConnect));
        assertEquals("请输入唤醒WakeupKey", toast());
        set(R.id.etIP2, "");
        set(R.id.etWakeupKey, "0123456789ABCDEF");
        // A key with no IP is refused next, and nothing is logged as a connect attempt.
        click(tab.findViewById(R.id.btnConnect));
        assertEquals("请至少输入一个IP", toast());
        assertFalse(logs("DID："));

        set(R.id.etIP3, "localhost");
        ((Spinner) tab.findViewById(R.id.spinnerMode)).setSelection(5);
        click(tab.findViewById(R.id.btnConnect));
        see("连接成功 远程地址：");
        assertTrue(logs("DID：" + DID + " 接入模式：126 次数：1 间隔：3秒"));
        assertTrue(logs("WakeupKey：0123456789ABCDEF IP：[localhost]"));
        long start = System.currentTimeMillis();
        click(tab.findViewById(R.id.btnDisConnect));
        assertEquals("断开连接", toast());
        see("连接测试结束");
        // Disconnect ends the run within 2 s, so it does not wait out the 3 s gap between
        // attempts.
        assertTrue(System.currentTimeMillis() - start < 2000); // not the 3 s gap

        start = System.currentTimeMillis();
        tab.findViewById(R.id.btnConnect).performClick();
        // A disconnect issued before the run has started must still end it.
        tab.findViewById(R.id.btnDisConnect).performClick(); // at once, maybe before the run begins
        see("连接测试结束");
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test
    public void readWriteTestRunsOnce() {
        LampDevice.start(DID);
        open(2, P2PReadWriteFragment.class);
        click(tab.findViewById(R.id.btnConnect));
        // The second click finds the test running and only toasts, so the log names one connect.
        click(tab.findViewById(R.id.btnConnect));
        assertEquals("P2P OnReadWriting...", toast());
        see("测试成功 写入：10240 字节 读取：10240 字节");
        assertEquals(1, count(log, "开始连接 DID：" + DID));
    }

    @Test
    public void errorNames() {
        assertEquals("ERROR_PPCS_DEVICE_NOT_ONLINE", BaseTask.getErrorMessage(-6));
        // Any code without a name maps to UNKNOWN_ERROR.
        assertEquals("UNKNOWN_ERROR", BaseTask.getErrorMessage(-99));
    }

    /**
     * The test plays the device: a header's size sets the next read's length, else 24; text that
     * names a lamp but is no lamp event is only logged; the reader ends with the session.
     */
    @Test
    public void headerSizeSetsTheNextRead() {
        String did = "T6-HEADER";
        // The test registers the DID and listens itself, so it plays the device end of the
        // session.
        PPCS_APIs.PPCS_Initialize(new byte[0]);
        PPCS_APIs.Standin_Register(did);
        List<String> reads = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            String line = (String) msg.obj;
            // Keeps only successful reads and stores the text after the five-character label; add
            // returns true, so those messages count as handled.
            return line.startsWith("读取成功") && reads.add(line.substring(line.indexOf("读取数据：") + 5));
        });
        // Threads that exist now are excluded, so the reader is found as a new thread whose stack
        // mentions ReadWriteTask.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ReadWriteTask task = new ReadWriteTask(RuntimeEnvironment.getApplication(), handler, did);
        task.connect();
        // Waits up to 3000 ms for the task's connect and returns the session it uses.
        int session = PPCS_APIs.Standin_Listen(did, 3000);
        Thread reader = Thread.getAllStackTraces().entrySet().stream().filter(e -> !before.contains(e.getKey())
                && Arrays.toString(e.getValue()).contains("ReadWriteTask")).findFirst().get().getKey();

        assertTrue(task.writeData("灯")); // three bytes in UTF-8, announced as three
        byte[] head = new byte[24];
        PPCS_APIs.PPCS_Read(session, BaseTask.CH_CMD, head, new int[]{24}, 3000);
        // The task sends a 24-byte header with size 0003 before the data.
        assertEquals(header("0003"), new String(head));

        String odd = "lamp is not a lamp event"; // 24 bytes
        PPCS_APIs.PPCS_Write(session, BaseTask.CH_CMD, odd.getBytes(), odd.length());
        String body = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKL"; // 48 bytes
        // 0048 makes the next read 48 bytes, so the body arrives whole. For 0000 and the
        // non-numeric abcd, the read length falls back to 24, so the body arrives as two halves.
        // That gives 1 + 3 + 3 + 3 = 10 writes and 9 reads.
        for (String size : new String[]{"0048", "0000", "abcd"}) {
            for (String data : new String[]{header(size), body}) {
                PPCS_APIs.PPCS_Write(session, BaseTask.CH_CMD, data.getBytes(), data.length());
            }
        }
        until(() -> reads.size() == 9);
        PPCS_APIs.Standin_Unregister(did);
        // Ending the session must end the reader thread, which the last wait checks.
        PPCS_APIs.PPCS_Close(session);
        String a = body.substring(0, 24);
        String b = body.substring(24);
        assertEquals(Arrays.asList(odd, header("0048"), body, header("0000"), a, b, header("abcd"), a, b), reads);
        until(() -> !reader.isAlive());
    }

    private static String header(String size) {
        return "{\"mode\":3,\"size\":\"" + size + "\"}";
    }
}
