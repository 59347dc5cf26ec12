/*
 * Opens a live screen for one device id passed in the launching intent. The connect button only
 * logs the version string from ShangYunUtil. gotoActivity falls back to a fixed device id when the
 * given one is null or empty, and getBundle copies the id into deviceDid after initView has set up
 * the button. A Handler logs the string carried by messages whose what is 0.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.belredor.smart.R;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.ShangYunUtil;

public class LiveActivity extends BaseActivity implements View.OnClickListener {

    private Button btnConnect;
    private String deviceDid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        initView();
        getBundle();
    }

    /**
     * 切换页面
     *
     * @param context
     */
    public static void gotoActivity(Context context, String did) {
        Intent intent = new Intent(context, LiveActivity.class);
        // TextUtils.isEmpty treats null and "" alike, so either one is replaced by the fixed id
        // and the extra is always a non-empty string.
        intent.putExtra("deviceDid", TextUtils.isEmpty(did) ? "RTOS-000495-BYYYD" : did);
        context.startActivity(intent);
    }

    private void getBundle() {
        Bundle extras = getIntent().getExtras();
        // The extras come from gotoActivity, which always puts deviceDid, so the value read here
        // is never empty when launched that way.
        deviceDid = extras.getString("deviceDid");
    }

    private void initView() {
        setTitle("LIVE");
        btnConnect = findViewById(R.id.btnConnect);

        btnConnect.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConnect:
                initConnect();
                break;
            default:
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message with what 0 must carry a String in obj, since it is cast without a check.
            // Other codes are ignored.
            switch (msg.what) {
                case 0:
                    String obj = (String) msg.obj;
                    LogUtil.i(obj);
                    break;
            }
        }
    };

    private void initConnect() {
        String version = ShangYunUtil.getVersion();
        LogUtil.i(version);
    }
}
