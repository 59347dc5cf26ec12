/*
 * Internal test screen whose two text views act as buttons. onClick dispatches on the clicked
 * view's id: tvOne opens P2PActivity, tvTwo opens VisitorActivity, and any other id is ignored.
 * initView must bind both views before their listeners are set.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.belredor.smart.R;

public class LabActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvOne, tvTwo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab);
        initView();
    }

    private void initView() {
        setTitle("内部实验室");
        tvOne = findViewById(R.id.tvOne);
        tvTwo = findViewById(R.id.tvTwo);
        tvOne.setOnClickListener(this);
        tvTwo.setOnClickListener(this);
    }

    /**
     * Static entry point, so callers open the lab without building the intent themselves.
     */
    public static void gotoActivity(Context context) {
        Intent intent = new Intent(context, LabActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOne:
                P2PActivity.gotoActivity(this);
                break;
            case R.id.tvTwo:
                VisitorActivity.gotoActivity(this);
                break;
            default:
                break;
        }
    }
}
