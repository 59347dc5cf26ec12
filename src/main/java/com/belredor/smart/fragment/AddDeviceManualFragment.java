/*
 * Inflates the manual-add page. Once the host activity exists, it wires the lamp entry so a tap
 * opens AddDeviceMtkActivity. The root view is kept in a field because initView runs after
 * onCreateView and looks up its child there.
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
import com.belredor.smart.activity.AddDeviceMtkActivity;

/**
 * Manual add: lists the device the app can set up, the lamp, which opens the Wi-Fi setup.
 */
public class AddDeviceManualFragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView tvLamp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_* params on the layout's root element are not
        // applied.
        view = inflater.inflate(R.layout.fragment_add_device_manual, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        tvLamp = view.findViewById(R.id.tvLamp);
        tvLamp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvLamp) {
            AddDeviceMtkActivity.gotoActivity(getActivity());
        }
    }
}
