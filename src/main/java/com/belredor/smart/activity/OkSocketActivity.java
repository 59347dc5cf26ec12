/*
 * Opens one OkSocket TCP connection when the screen is created, sends typed text as message frames
 * and shows incoming messages in a text view. initSocket registers the adapter and connects. On
 * success the adapter sends a handshake and installs a pulse packet, but the heartbeat only starts
 * once a reply with cmd 54 arrives. Replies with cmd 14 feed the pulse manager. Any other body,
 * readable or not, is appended on screen through showText. The manager field is shared by sending,
 * the callbacks and onDestroy, which disconnects and unregisters the adapter.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.entity.oksocket.HandShakeBean;
import com.belredor.smart.entity.oksocket.MsgDataBean;
import com.belredor.smart.entity.oksocket.PulseBean;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.ToastUtil;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.json.JSONObject;

public class OkSocketActivity extends BaseActivity implements View.OnClickListener {


    //地址
    private boolean isLocal = true;
    /**
     * Connection channel returned by OkSocket.open in initSocket. sendData, every adapter callback
     * and onDestroy all use it, so it must be set before any of them runs.
     */
    private IConnectionManager manager;
    private EditText etInput;
    private Button btnSend;
    private TextView  tvSend,tvReceive;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ok_socket);
        initView();
        // initView runs first so the views exist before any callback can reach showText.
        initSocket();
    }
    public static void gotoActivity(Context context){
        context.startActivity(new Intent(context,OkSocketActivity.class));
    }

    private void initView() {
        setTitle("");
        etInput = findViewById(R.id.etInput);
        btnSend = findViewById(R.id.btnSend);
        tvSend = findViewById(R.id.tvSend);
        tvReceive = findViewById(R.id.tvReceive);

        btnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only btnSend registers this listener, so other ids are ignored.
        if(id ==R.id.btnSend){
            sendData();
        }
    }

    private void sendData() {
        String content = etInput.getText().toString();
        // Empty input only shows a toast and returns, so nothing is sent.
        if(TextUtils.isEmpty(content)){
            ToastUtil.show("");
            return;
        }
        MsgDataBean data = new MsgDataBean(content);
        manager.send(data);
        // The field is cleared only after send is called, so a failed send still loses the typed
        // text.
        etInput.setText("");
    }

    private void initSocket() {
        String ip = isLocal?"":"";
        // 连接参数设置(IP,端口号),这也是一个连接的唯一标识,不同连接,该参数中的两个值至少有其一不一样
        ConnectionInfo info = new ConnectionInfo(ip, 8080);
        // 调用OkSocket,开启这次连接的通道,拿到通道Manager
        manager = OkSocket.open(info);
        // 注册Socket行为监听器,SocketActionAdapter是回调的Adapter,抽象类,可以只复写你需要的方法
        manager.registerReceiver(adapter);
        // connect only starts the attempt. The result arrives later in onSocketConnectionSuccess
        // or onSocketConnectionFailed.
        manager.connect();
    }

    /**
     * Built as a field initializer, so it already exists when onCreate calls initSocket to
     * register it.
     */
    private SocketActionAdapter adapter = new SocketActionAdapter(){
        @Override
        public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
            LogUtil.i("");
            // The handshake goes out first. The PulseBean is only installed here and is not
            // started until the cmd 54 reply is handled in onSocketReadResponse.
            manager.send(new HandShakeBean());
            manager.getPulseManager().setPulseSendable(new PulseBean());
        }

        @Override
        public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
            if (e != null) {
               LogUtil.i(""+e.getMessage());
            } else {
               LogUtil.i("");
            }
        }

        @Override
        public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
            LogUtil.i("");
        }

        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
            // The body is decoded as UTF-8 and parsed as JSON. Any failure, such as a non-JSON
            // body or a missing cmd key, lands in the catch, which still logs the frame and shows
            // the raw text.
            String s = new String(data.getBodyBytes(), Charset.forName("utf-8"));
            try {
                JSONObject object = new JSONObject(s);
                int  cmd = object.getInt("cmd");
                if(cmd==54){
                    // getString throws when the handshake key is missing. A cmd 54 reply without
                    // that key therefore falls to the catch and is displayed instead of starting
                    // the heartbeat.
                    object.getString("handshake");
                    LogUtil.i(""+getReadDataInfo(data)+" 开始心跳···");
                    manager.getPulseManager().pulse();
                }else if(cmd == 14){
                    LogUtil.i(""+getReadDataInfo(data)+"");
                    // A cmd 14 reply answers a pulse, so it feeds the pulse manager and is never
                    // shown on screen.
                    manager.getPulseManager().feed();
                }else{
                    LogUtil.i(""+getReadDataInfo(data));
                    showText(s);
                }
            } catch (Exception e) {
                LogUtil.i(""+getReadDataInfo(data));
                showText(s);
            }
        }

        @Override
        public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
            byte[] bytes = data.parse();
            // This assumes every sent frame has a 4-byte header followed by the body. For example,
            // a 20-byte frame gives a 16-byte body that is decoded as JSON.
            byte[] body = Arrays.copyOfRange(bytes, 4, bytes.length);
            String s = new String(body, Charset.forName("utf-8"));
            try {
                JSONObject object = new JSONObject(s);
                int  cmd = object.getInt("cmd");
                // Both branches log the same summary. A cmd 54 frame lacking the handshake key
                // instead goes to the catch, which logs a separator line first.
                if(cmd==54){
                    object.getString("handshake");
                    LogUtil.i(""+getWriteDataInfo(data));
                }else{
                    LogUtil.i(""+getWriteDataInfo(data));
                }
            } catch (Exception e) {
                    LogUtil.i("==================");
                    LogUtil.i(""+getWriteDataInfo(data));
            }

        }

        @Override
        public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
            byte[] bytes = data.parse();
            byte[] body = Arrays.copyOfRange(bytes, 4, bytes.length);
            String s = new String(body, Charset.forName("utf-8"));
            try {
                JSONObject object = new JSONObject(s);
                int  cmd = object.getInt("cmd");
                // Only pulses whose body has cmd 14 are logged. Parse errors are swallowed, so a
                // malformed pulse produces no log.
                if(cmd == 14){
                    LogUtil.i(""+getWriteDataInfo(data));
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Summarises a received frame as the head length with its byte values, then the body length
     * with its UTF-8 text. For example, a head of 0,0,0,5 appends "4):[0, 0, 0, 5]".
     */
    private String getReadDataInfo(OriginalData data) {
        byte[] head = data.getHeadBytes();
        byte[] body = data.getBodyBytes();
        int headLen =head.length;
        int bodyLen =body.length;
        String headContent = Arrays.toString(head);
        String bodyContent =  new String( body, Charset.forName("utf-8"));
        StringBuffer sb = new StringBuffer();
        sb.append("");
        sb.append(headLen+"):"+headContent);
        sb.append(bodyLen+"):"+bodyContent);
        return sb.toString();
    }

    /**
     * Same summary for an outgoing frame, but the head and body come from splitting parse() at
     * byte 4. This needs at least 4 bytes.
     */
    private String getWriteDataInfo(ISendable data) {
        byte[] bytes = data.parse();
        byte[] head = Arrays.copyOfRange(bytes, 0, 4);
        byte[] body = Arrays.copyOfRange(bytes, 4, bytes.length);
        int headLen =head.length;
        int bodyLen =body.length;
        String headContent = Arrays.toString(head);
        String bodyContent =  new String( body, Charset.forName("utf-8"));
        StringBuffer sb = new StringBuffer();
        sb.append("");
        sb.append(headLen+"):"+headContent);
        sb.append(bodyLen+"):"+bodyContent);
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // manager stays null only if initSocket never ran. Disconnecting before unregistering lets
        // the adapter still receive the disconnection callback.
        if(manager!=null){
            manager.disconnect();
            manager.unRegisterReceiver(adapter);
        }
    }

    private void showText(final String content) {
        // Posts to the UI thread so tvReceive is only touched there, whichever thread delivers the
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Once the view holds more than 10 lines, for example 11, it is wiped before the
                // new content is appended. The view therefore never grows without bound.
                if(tvReceive.getLineCount()>10){
                    tvReceive.setHint("");
                    tvReceive.setText("");
                }
                String temp = tvReceive.getText().toString();
                tvReceive.setText(temp+""+content+"\n");

            }
        });

    }


}
