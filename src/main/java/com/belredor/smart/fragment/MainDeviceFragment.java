/*
 * Shows the stored lamp DID and reacts to two inputs: a tap on the DID opens LiveActivity with
 * that text, and a RightIconEvent for position 1 opens AddDeviceActivity. The DID is read from
 * SharePreferenceUtil under ShareKey.lampDid. Bus registration starts in onCreateView and ends in
 * onDestroy.
 */
package com.belredor.smart.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.activity.AddDeviceActivity;
import com.belredor.smart.activity.LiveActivity;
import com.belredor.smart.entity.RightIconEvent;
import com.belredor.smart.util.EventBusUtil;
import com.belredor.smart.util.ShareKey;
import com.belredor.smart.util.SharePreferenceUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Device tab: shows the DID that AddDeviceMtkActivity stored; tapping it opens LiveActivity.
 * The add icon (position 1) opens AddDeviceActivity.
 */
public class MainDeviceFragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView tvDid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_device, null);
        EventBusUtil.register(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        tvDid = view.findViewById(R.id.tvDid);
        tvDid.setOnClickListener(this);
    }

    /**
     * Read again on each resume, so a DID stored while adding a device shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        tvDid.setText(SharePreferenceUtil.getString(ShareKey.lampDid));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvDid) {
            // Passes the label's current text, so an empty label sends an empty DID to
            // LiveActivity.
            LiveActivity.gotoActivity(getActivity(), tvDid.getText().toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RightIconEvent(RightIconEvent event) {
        switch (event.getPosition()) {
            case 1://添加设备
                AddDeviceActivity.gotoActivity(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }
}
