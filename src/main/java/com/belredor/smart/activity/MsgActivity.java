/*
 * Shows the system messages screen. It inflates its layout and sets the title from a string
 * resource; it has no other behaviour.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belredor.smart.R;

/**
 * 系统消息
 */
public class MsgActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        initView();
    }

    /**
     * This is the static entry point. The intent carries no extras, so callers pass nothing in.
     */
    public static void gotoActivity(Context context){
        context.startActivity(new Intent(context,MsgActivity.class));
    }

    private void initView() {
        setTitle(getString(R.string.system_messages));
    }

}
