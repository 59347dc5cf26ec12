/*
 * Lets the user start a listening run for a P2P device and watch its log on screen. Pressing
 * connect builds a ListenTask from a device ID, a license (with the CRC key, if given, appended
 * after a colon), the init string and a count. It resets and re-initializes the library, then runs
 * network detection and listening on a worker thread. The task reports back through a main-thread
 * Handler: MSG_LOG appends text to the log, and MSG_DELAY polls the login status 10 seconds after
 * the start and then every 60 seconds. The handler is created in showApiVersion during
 * onActivityCreated, and it must exist before listen passes it to the task.
 */
package com.belredor.smart.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.activity.LampActivity;
import com.belredor.smart.p2p.task.ListenTask;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.ToastUtil;
import com.p2p.pppp_api.PPCS_APIs;

public class P2PDeviceFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private View view;

    /**
     * Replaced on every run; the handler's MSG_DELAY branch polls whichever task is current.
     */
    protected ListenTask mListenTask;
    /**
     * Last value from loginStatusCheck. -1 means nothing has been checked yet, and it is set back
     * to -1 when each run starts and after it ends.
     */
    private volatile int mLastLoginStatus = -1;

    //---------定义控件----------//
    private Spinner spinnerDID;
    private EditText etApiLicense, etCrcKey, etInitString, etCount;
    private Button btnConnect, btnLamp;
    private ScrollView scrollView;
    private TextView tvLog;

    //---------定义Handler消息----------//
    public static final int MSG_LOG = 0;
    /**
     * Triggers a login status poll. MSG_LOG is public because P2PReadWriteFragment's handler
     * switches on it too.
     */
    public static final int MSG_DELAY = 2;

    /**
     * Counts checks that returned status 0. On the third, polling stops. Each run starts at 0.
     */
    private int statusErrorCount = 0;
    /**
     * Static, so it is shared by all instances. The worker thread writes it and the main-thread
     * handler reads it, hence volatile.
     */
    public static volatile boolean isListening = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_p2p_listen, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first: showApiVersion logs into tvLog and scrollView.
        initView();
        showApiVersion();
    }

    private Handler handler;

    private void initView() {
        spinnerDID = view.findViewById(R.id.spinnerDID);
        etApiLicense = view.findViewById(R.id.etApiLicense);
        etCrcKey = view.findViewById(R.id.etCrcKey);
        etInitString = view.findViewById(R.id.etInitString);
        etCount = view.findViewById(R.id.etCount);
        btnConnect = view.findViewById(R.id.btnConnect);
        btnLamp = view.findViewById(R.id.btnLamp);
        scrollView = view.findViewById(R.id.scrollView);
        tvLog = view.findViewById(R.id.tvLog);

        btnConnect.setOnClickListener(this);
        btnLamp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConnect:
                startListen();
                break;
            case R.id.btnLamp:
                LampActivity.gotoActivity(getActivity());
                break;
            default:
                break;
        }
    }


    private void startListen() {
        // Blocks a second run until the worker thread of the current one clears isListening.
        if (isListening) {
            ToastUtil.show("P2P OnListening...");
            return;
        }
        tvLog.setText("");
        //多设备监听
        listen();
    }


    private void showApiVersion() {
        int verAPI = PPCS_APIs.ms_verAPI;
        // The version is packed one part per byte, high byte first, so a value of 0x04020100
        // prints as 4.2.1.0.
        log(String.format("API版本: %d.%d.%d.%d", (verAPI >> 24) & 0xFF, (verAPI >> 16) & 0xFF,
                (verAPI >> 8) & 0xFF, (verAPI >> 0) & 0xFF));
        // Creating the handler here means it is ready before the connect button can start a run.
        initHandler();
    }

    private void log(String msg) {
        LogUtil.i(msg);
        // Touches views, so it must run on the main thread; the worker thread logs through MSG_LOG
        // messages instead.
        tvLog.append(msg + "\n");
        scrollView.fullScroll(View.FOCUS_DOWN);
    }


    /**
     * 多设备监听
     */
    public void listen() {
        String did = "YOUR_DEVICE_DID";
        String apiLicense = "YOUR_API_LICENSE";
        String crcKey = etCrcKey.getText().toString();
        String initString = etInitString.getText().toString();
        // With key "K", license "L" becomes "L:K"; an empty key leaves the license as it is.
        if (!TextUtils.isEmpty(crcKey)) {
            apiLicense += ":" + crcKey;
        }
        // did and apiLicense are non-empty literals here, so in practice only an empty init string
        // fails this check.
        if (TextUtils.isEmpty(did) || TextUtils.isEmpty(apiLicense) || TextUtils.isEmpty(initString)) {
            ToastUtil.show("DID、APILicense、initString均不能为空！");
            return;
        }
        String tmpCount = etCount.getText().toString();
        // An empty count field means one device.
        if (TextUtils.isEmpty(tmpCount)) {
            tmpCount = "1";
        }
        final int count = Integer.parseInt(tmpCount);
        isListening = true;
        // Reset before the thread starts, so the first poll of this run does not see counts or
        // status left from an earlier run.
        statusErrorCount = 0;
        mLastLoginStatus = -1;
        mListenTask = new ListenTask(getActivity(), handler, did, apiLicense, count);
        // Deinit first so state from a previous run is cleared before initAll uses the new init
        // string.
        mListenTask.deinitAll();
        mListenTask.initAll(initString);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sent from the worker thread but handled on the main thread, because the Handler
                // was created there and bound to its Looper.
                handler.sendEmptyMessageDelayed(MSG_DELAY, 10 * 1000);
                mListenTask.networkDetect();
                mListenTask.listenDevCount();
                // isListening is cleared only after listenDevCount returns; any poll still queued
                // then sees the flag false and stops.
                isListening = false;
                mLastLoginStatus = -1;
            }
        }).start();
    }


    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOG:
                        String text = (String) msg.obj;
                        log(text);
                        System.out.println("text:" + text);
                        break;

                    case MSG_DELAY:
                        // Drops polls that arrive after the run has ended.
                        if (!isListening) {
                            break;
                        }
                        int status = mListenTask.loginStatusCheck();
                        // Status 0 is treated as no server answer. Traced: 0 at 10 s, 0 at 70 s, 0
                        // at 130 s gives a count of 3, which logs once and schedules nothing more.
                        if (status == 0) {
                            statusErrorCount++;
                            if (statusErrorCount == 3) {
                                log("无服务器响应 No Server Response...\n");
                            } else {
                                handler.sendEmptyMessageDelayed(MSG_DELAY, 60 * 1000);
                            }
                        } else if (mLastLoginStatus != status) {
                            statusErrorCount = 0;
                            log("获取服务器响应 Got Server Response...\n");
                            handler.sendEmptyMessageDelayed(MSG_DELAY, 60 * 1000);
                        }
                        // Stored after the comparison, so the next poll compares against this
                        // result.
                        mLastLoginStatus = status;
                        break;

                    default:
                        break;
                }
            }
        };
    }

}
