/*
 * Sends Wi-Fi credentials to a device through a native smart-connection library and waits for the
 * device to answer over UDP. onCreate registers for event-bus network events and a connectivity
 * receiver, loads the library and fills in the SSID; updateUINet then switches between a
 * connect-to-Wi-Fi hint and the credential form. On submit, smartConnection initializes and starts
 * the library, shows a loading dialog, starts a UDP listener thread and posts a 30-second timeout.
 * Whichever comes first, a reply starting with DID or the timeout, stops the library and finishes
 * the activity; isReadUdp is the flag they share.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.entity.NetEvent;
import com.belredor.smart.receiver.NetBroadcastReceiver;
import com.belredor.smart.util.EventBusUtil;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.NetUtil;
import com.belredor.smart.util.ShareKey;
import com.belredor.smart.util.SharePreferenceUtil;
import com.belredor.smart.util.ToastUtil;
import com.mediatek.demo.smartconnection.JniLoader;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddDeviceMtkActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llReset;
    private LinearLayout llWifiHint;
    private LinearLayout llWifiInfo;
    private Button btnWifiSetting;
    private TextView tvWifiName;
    private EditText etWifiPwd;
    private Button btnSubmit;
    private Button btnResetNext;
    private JniLoader loader;
    /**
     * Local UDP port the listener binds to; the device's reply has to arrive on this port.
     */
    private static final int PhonePort = 6000;

    private DatagramSocket socket;
    private DatagramPacket packet;
    /**
     * Clearing this only ends the loop once the current receive returns, because receive blocks
     * until a packet arrives or the socket closes.
     */
    private boolean isReadUdp = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays active for the activity's
     * whole life.
     */
    private final NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_mtk);
        EventBusUtil.register(this);
        initView();
        initSDK();
        registerReceiver();
    }

    public static void gotoActivity(Context context) {
        Intent intent = new Intent(context, AddDeviceMtkActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        setTitle("连接设备");
        llReset = findViewById(R.id.llReset);
        llWifiHint = findViewById(R.id.llWifiHint);
        llWifiInfo = findViewById(R.id.llWifiInfo);
        btnWifiSetting = findViewById(R.id.btnWifiSetting);
        tvWifiName = findViewById(R.id.tvWifiName);
        etWifiPwd = findViewById(R.id.etWifiPwd);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnResetNext = findViewById(R.id.btnResetNext);
        btnResetNext.setOnClickListener(this);
        btnWifiSetting.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rechecks the network each time the screen becomes visible, for example after returning
        // from the Wi-Fi settings opened by btnWifiSetting.
        updateUINet();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnResetNext:
                // The reset step must be hidden first, because updateUINet returns early while
                // llReset is visible.
                llReset.setVisibility(View.GONE);
                updateUINet();
                break;
            case R.id.btnSubmit:
                smartConnection();
                break;
            case R.id.btnWifiSetting:
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                break;
        }
    }

    private void initSDK() {
        // The load result is only logged; the loader is created and asked for its versions
        // whatever the result.
        int result = JniLoader.LoadLib();
        LogUtil.i("Load Smart Connection Library Result ：" + result);
        loader = new JniLoader();
        LogUtil.i("===========loader == null：" + (loader == null));
        String version = "V" + loader.GetProtoVersion() + "." + loader.GetLibVersion();
        LogUtil.i(version);
        tvWifiName.setText(NetUtil.getWifiSsid(this));
        LogUtil.i("SSID ：" + tvWifiName.getText().toString());
    }

    private void smartConnection() {
        // Any result other than 0 is treated as failure and aborts with a toast and the logged
        // code, before the dialog, listener or timeout are set up.
        int result = loader.InitSmartConnection("", null, 1, 1, 1);
        if (result != 0) {
            ToastUtil.showFailed( "连接失败");
            LogUtil.i("连接失败 错误码："+result);
            return;
        }

        loader.SetSendInterval(0, 0);
        String ssid = tvWifiName.getText().toString();
        String pwd = etWifiPwd.getText().toString();

        LogUtil.i("SSID:" + ssid);
        int start = loader.StartSmartConnection(ssid, pwd, "");
        if (start != 0) {
            ToastUtil.showFailed("连接失败");
            LogUtil.i("连接失败 错误码："+start);
            return;
        }

        // Order: the dialog appears and the password field locks, then the listener thread starts,
        // then the 30000 ms timeout is posted.
        updateUIWhileSending();
        receiveMessage();
        handler.postDelayed(runnable, 30000);
    }

    private void updateUINet() {
        // While the reset instructions are on screen, neither the hint nor the form is changed.
        if (llReset.getVisibility() == View.VISIBLE) {
            return;
        }
        // No connection and a non-Wi-Fi connection both show the same hint, since the form needs a
        // Wi-Fi SSID.
        if (!NetUtil.isConnect()) {
            llWifiHint.setVisibility(View.VISIBLE);
            llWifiInfo.setVisibility(View.GONE);
            return;
        }

        if (!NetUtil.isWifi(this)) {
            llWifiHint.setVisibility(View.VISIBLE);
            llWifiInfo.setVisibility(View.GONE);
            return;
        }
        llWifiHint.setVisibility(View.GONE);
        llWifiInfo.setVisibility(View.VISIBLE);
        tvWifiName.setText(NetUtil.getWifiSsid(this));
    }

    private void updateUIWhileSending() {
        showLoadingDialog();
        etWifiPwd.setEnabled(false);
    }

    private void updateUIWhileStopped() {
        dismissLoadingDialog();
        etWifiPwd.setEnabled(true);
    }

    private void showWarningDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("闪光参数");
        builder.setMessage(message);
        builder.setPositiveButton("确定", null);
        builder.show();
    }

    /**
     * Created during construction on the main thread, so the timeout runnable also runs on the UI
     * thread.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // If the activity is already finishing, for example after a DID reply, the timeout
            // does nothing.
            if (isFinishing()) {
                return;
            }
            isReadUdp = false;
            if (loader != null) {
                loader.StopSmartConnection();
            }
            ToastUtil.showFailed("连接超时 请重试");
            handler.removeCallbacks(runnable);
            finish();
        }
    };

    private void receiveMessage() {
        new Thread() {
            @Override
            public void run() {
                try {
                    socket = new DatagramSocket(PhonePort);
                    byte[] buf = new byte[1024];
                    packet = new DatagramPacket(buf, buf.length);

                    while (isReadUdp) {
                        LogUtil.i("读取UDP中...");
                        socket.receive(packet);
                        // Decodes exactly the received length as UTF-8; the 1024-byte buffer caps
                        // the usable size of one packet.
                        String data = new String(packet.getData(), 0, packet.getLength(), "utf-8");
                        LogUtil.i("接收数据（UDP）：" + data);

                        if (!TextUtils.isEmpty(data)) {
                            if (data.startsWith("DID")) {
                                isReadUdp = false;
                                // Stores the text between the 3-character DID prefix and the last
                                // character, e.g. "DID12345;" is saved as "12345". A reply of
                                // exactly "DID" gives substring(3, 2), which throws and ends the
                                // thread through the catch below.
                                SharePreferenceUtil.putString(ShareKey.lampDid, data.substring(3, data.length() - 1));
                                // Stopping the library and finishing must happen on the UI thread;
                                // the posted timeout stays queued but later sees isFinishing and
                                // returns.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loader != null) {
                                            loader.StopSmartConnection();
                                        }
                                        ToastUtil.showSuccess("配置网络成功");
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including the socket being closed by onDestroy while receive
                    // waits, ends the listener after printing the stack trace.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netReceiver, filter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NetEvent(NetEvent netEvent) {
        updateUINet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
        unregisterReceiver(netReceiver);
        // Closing the socket releases a pending receive so the listener thread can end.
        if (socket != null) {
            socket.close();
        }
    }
}
