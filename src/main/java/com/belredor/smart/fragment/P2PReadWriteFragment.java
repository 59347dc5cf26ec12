/*
 * Runs a read/write test against a P2P device on a worker thread and shows its progress on screen.
 * Pressing connect clears the log and prints the API version. It then starts a ReadWriteTesterTask
 * with a device ID, a mode taken from the spinner position, and a main-thread Handler. The task
 * posts MSG_LOG messages, which the handler appends to the log view. isRunning refuses a new test
 * until readWriteTest returns.
 */
package com.belredor.smart.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.p2p.task.ReadWriteTesterTask;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.ToastUtil;
import com.p2p.pppp_api.PPCS_APIs;

public class P2PReadWriteFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private View view;

    //---------定义控件----------//
    private Spinner spinnerDID;
    private Spinner spinnerRwMode;
    private EditText etInitString;
    private Button btnConnect;
    private ScrollView scrollView;
    private TextView tvLog;

    private ReadWriteTesterTask mRWTTask;
    private boolean isRunning;//是否正在测试中

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_p2p_read_write, container, false);
        // Views are bound before showApiVersion because log writes into tvLog and scrollView.
        initView();
        showApiVersion();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private Handler handler;

    private void initView() {
        spinnerDID = view.findViewById(R.id.spinnerDID);
        spinnerRwMode = view.findViewById(R.id.spinnerRwMode);
        etInitString = view.findViewById(R.id.etInitString);
        btnConnect = view.findViewById(R.id.btnConnect);
        scrollView = view.findViewById(R.id.scrollView);
        tvLog = view.findViewById(R.id.tvLog);

        btnConnect.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConnect:
                startTest();
                break;
            default:
                break;
        }
    }


    private void startTest() {
        if (isRunning) {
            ToastUtil.show("P2P OnReadWriting...");
            return;
        }
        String did = "YOUR_DEVICE_DID";
        String initString = "EBGAEIBIKHJJGFJKEOGCFAEPHPMAHONDGJFPBKCPAJJMLFKBDBAGCJPBGOLKIKLKAJMJKFDOOFMOBECEJIMM";
        // An empty DID or init string stops here with a toast, before any log or thread work.
        if (did.equals("") || initString.equals("")) {
            ToastUtil.show("请输入正确的信息");
            return;
        }
        tvLog.setText("");
        // Besides printing the version, this recreates the handler, so each test is given a fresh
        // handler.
        showApiVersion();
        isRunning = true;
        // The spinner's zero-based position is the mode byte: the first entry gives mode 0, the
        // second mode 1.
        byte rwMode = (byte) spinnerRwMode.getSelectedItemPosition();
        mRWTTask = new ReadWriteTesterTask(getActivity(), handler, did, rwMode);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mRWTTask.readWriteTest();
                // Cleared only when readWriteTest returns, which lets the next click start a new
                // test.
                isRunning = false;
            }
        }).start();
    }


    private void showApiVersion() {
        int verAPI = PPCS_APIs.ms_verAPI;
        // The trailing newline plus the one log adds leaves a blank line after the version.
        log(String.format("API版本: %d.%d.%d.%d\n", (verAPI >> 24) & 0xFF, (verAPI >> 16) & 0xFF,
                (verAPI >> 8) & 0xFF, (verAPI >> 0) & 0xFF));
        initHandler();
    }

    private void log(String msg) {
        LogUtil.i(msg);
        tvLog.append(msg + "\n");
        scrollView.fullScroll(View.FOCUS_DOWN);
    }


    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Matches the code used by P2PDeviceFragment, so tasks can post log text with
                    // the same message value to either fragment.
                    case P2PDeviceFragment.MSG_LOG:
                        log((String) msg.obj);
                        break;


                    default:
                        break;
                }
            }
        };
    }
}
