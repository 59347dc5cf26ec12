package com.belredor.smart.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belredor.smart.R;

/**
 * The "find" page of AddDeviceActivity. Nothing in the app searches yet, so the page is empty.
 */
public class AddDeviceFindFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_device_find, null);
    }
}
