package com.belredor.smart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belredor.smart.entity.NetEvent;
import com.belredor.smart.util.EventBusUtil;

/**
 * Posts a NetEvent on each connectivity change it is registered for.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBusUtil.post(new NetEvent());
    }
}
