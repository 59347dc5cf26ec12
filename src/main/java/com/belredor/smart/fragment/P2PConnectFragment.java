/*
 * Collects P2P connection settings from spinners and text fields, validates them, and runs a
 * ConnectTask on a background thread while log lines flow back into an on-screen log.
 * onActivityCreated binds the views. Through showApiVersion it also prints the library version and
 * creates the main-thread handler that ConnectTask receives. The Connect button first calls
 * stopConnect, then has initConnect build a ConnectInfo for startConnect, while Disconnect only
 * stops. mConnectTask is the state these paths share.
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
import com.belredor.smart.entity.ConnectInfo;
import com.belredor.smart.p2p.task.ConnectTask;
import com.belredor.smart.util.ByteUtil;
import com.belredor.smart.util.JsonUtil;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.ToastUtil;
import com.p2p.pppp_api.PPCS_APIs;

import java.util.ArrayList;
import java.util.List;

public class P2PConnectFragment extends Fragment implements View.OnClickListener {
    private View view;
    private Context context;
	/**
	 * Created in initHandler on the main thread, so its messages are handled there; it stays null
	 * until onActivityCreated has run.
	 */
	private Handler handler;
    /**
     * Current connection task. startConnect sets it, and stopConnect clears it only after actually
     * stopping it.
     */
    private ConnectTask mConnectTask;
    private Spinner spinnerDID;
    private Spinner spinnerMode;
    private EditText etInitString;
    private EditText etCount;
    private EditText etTime;
    private EditText etWakeupKey;
    private EditText etIP1;
    private EditText etIP2;
    private EditText etIP3;
    private Button btnConnect;
    private Button btnDisConnect;
    private ScrollView scrollView;
    private TextView tvLog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // attachToRoot false keeps the container's layout params while leaving the attaching to
        // the fragment manager.
        view = inflater.inflate(R.layout.fragment_p2p_connect, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        showApiVersion();//显示API版本
    }

    private void initView() {
        spinnerDID = view.findViewById(R.id.spinnerDID);
        spinnerMode = view.findViewById(R.id.spinnerMode);
        etInitString = view.findViewById(R.id.etInitString);
        etCount = view.findViewById(R.id.etCount);
        etTime = view.findViewById(R.id.etTime);
        etWakeupKey = view.findViewById(R.id.etWakeupKey);
        etIP1 = view.findViewById(R.id.etIP1);
        etIP2 = view.findViewById(R.id.etIP2);
        etIP3 = view.findViewById(R.id.etIP3);
        btnConnect = view.findViewById(R.id.btnConnect);
        btnDisConnect = view.findViewById(R.id.btnDisConnect);
        scrollView = view.findViewById(R.id.scrollView);
        tvLog = view.findViewById(R.id.tvLog);
        btnConnect.setOnClickListener(this);
        btnDisConnect.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConnect:
                // Stopping first ensures a connected task is stopped before the field is replaced
                // by a new one.
                stopConnect();
                initConnect();
                break;
            case R.id.btnDisConnect:
                stopConnect();
                ToastUtil.show("断开连接");
                break;
            default:
                break;
        }
    }

    private void initConnect() {
        String did = spinnerDID.getSelectedItem().toString();
        String mode = spinnerMode.getSelectedItem().toString();
        String initString = etInitString.getText().toString();
        String count = etCount.getText().toString();
        String time = etTime.getText().toString();
        String wakeupKey = etWakeupKey.getText().toString();
        String ip1 = etIP1.getText().toString();
        String ip2 = etIP2.getText().toString();
        String ip3 = etIP3.getText().toString();
        //检查是否输入完整
        if (TextUtils.isEmpty(count)) {
            count = "1";
        }
        if (TextUtils.isEmpty(time)) {
            time = "3";
        }
        // A wakeup key and IP addresses must come together: IPs without a key, or a key with no IP
        // at all, abort with a toast.
        if (wakeupKey.length() == 0 && (ip1.length() > 0 || ip2.length() > 0 || ip3.length() > 0)) {
            ToastUtil.show("请输入唤醒WakeupKey");
			return;
        }
		if (wakeupKey.length() != 0) {
			if (ip1.length() == 0 && ip2.length() == 0 && ip3.length() == 0) {
				ToastUtil.show("请至少输入一个IP");
				return;
			}
        }
        if (wakeupKey.length() != 0 && wakeupKey.length() != 16) {
        	ToastUtil.show("WakeupKey为16位 请检查");
        }
        //接入模式
        int modeIndex = spinnerMode.getSelectedItemPosition();
        // The mode spinner position indexes this table, so the spinner may have at most eight
        // entries. The chosen byte travels as a hex string and is turned back into a byte in
        // startConnect.
        byte[] modeBytes = {0, 1, 30, 31, 4, 126, 94, 7};
		String modeHex = ByteUtil.byteToHex(modeBytes[modeIndex]);//接入模式Hex
		//UI-->Bean
        ConnectInfo info = new ConnectInfo();
        info.setDid(did);
        info.setModeHex(modeHex);
        info.setInitString(initString);
        info.setCount(Integer.parseInt(count));
        info.setTime(Integer.parseInt(time));
        info.setWakeupKey(wakeupKey);
        info.setIp1(ip1);
        info.setIp2(ip2);
        info.setIp3(ip3);
        //开始连接
        startConnect(info);
    }

    public void startConnect(ConnectInfo connectInfo) {
        LogUtil.i("ConnectInfo参数：" + JsonUtil.bean2String(connectInfo));
        // The log is cleared and the button relabelled before the task starts; the worker thread
        // sets the label back when connectDevCount returns.
        tvLog.setText("");
        btnConnect.setText("Stop");
        // With a wakeup key, non-empty IPs are gathered in the order ip1, ip2, ip3, so filling ip1
        // and ip3 gives a two-item list, and the selected mode is passed. Without a key, the task
        // gets mode 0 and no key or IPs.
        if (connectInfo.getWakeupKey().length() > 0) {
            List<String> ipList = new ArrayList<>();
            if (connectInfo.getIp1().length() > 0) {
                ipList.add(connectInfo.getIp1());
            }
            if (connectInfo.getIp2().length() > 0) {
                ipList.add(connectInfo.getIp2());
            }
            if (connectInfo.getIp3().length() > 0) {
                ipList.add(connectInfo.getIp3());
            }
            mConnectTask = new ConnectTask(handler,
                    connectInfo.getDid(),
                    ByteUtil.hexToByte(connectInfo.getModeHex()),
                    connectInfo.getCount(),
                    connectInfo.getTime(),
                    connectInfo.getWakeupKey(),
                    ipList);
        } else {
            mConnectTask = new ConnectTask(handler,
                    connectInfo.getDid(),
                    (byte) 0,
                    connectInfo.getCount(),
                    connectInfo.getTime());
        }
        // connectDevCount blocks, so it runs off the main thread, on this task even when a stop has
        // cleared the field. The button label is reset through the handler so the view is touched
        // on the main thread.
        final ConnectTask task = mConnectTask;
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.connectDevCount();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        btnConnect.setText("Start");
                    }
                });
            }
        })
                .start();
    }

	/**
	 * 显示API版本
	 */
	private void showApiVersion() {
		int verAPI = PPCS_APIs.ms_verAPI;
		// Each shift-and-mask pulls one byte of the packed version, highest first: 0x03050102
		// would print as 3.5.1.2.
		log(String.format("API版本: %d.%d.%d.%d\n", verAPI >> 24 & 0xFF, verAPI >> 16 & 0xFF, verAPI >> 8 & 0xFF, verAPI >> 0 & 0xFF));
		// The handler is created through this call, so showApiVersion must run before any connect
		// that passes the handler on.
		initHandler();
	}

	/**
	 * 显示内容
	 *
	 * @param text
	 */
	private void log(String text) {
        LogUtil.i(text);
		// It touches views, so it must run on the main thread, as it does from handleMessage and
		// showApiVersion. The scroll keeps the newest line visible.
		tvLog.append(text + "\n");
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}

	/**
	 * 处理Message
	 */
	private void initHandler() {
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only messages whose what equals P2PDeviceFragment.MSG_LOG are handled, and their
				// obj must be a String.
				switch (msg.what) {
					case P2PDeviceFragment.MSG_LOG:
						log((String) msg.obj);
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * 断开连接
	 */
	private void stopConnect() {
		if (mConnectTask == null)
			return;
		// A task that exists but reports not connected is neither stopped nor cleared from the
		// field.
		if (!mConnectTask.isConnect())
			return;
		mConnectTask.stopConnect();
		mConnectTask = null;
	}
}
