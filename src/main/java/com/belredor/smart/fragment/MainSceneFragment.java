/*
 * Scene screen that inflates its layout, listens on the event bus between onCreateView and
 * onDestroy, and answers toolbar icon position 2 with a toast.
 */
package com.belredor.smart.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belredor.smart.R;
import com.belredor.smart.entity.RightIconEvent;
import com.belredor.smart.util.EventBusUtil;
import com.belredor.smart.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainSceneFragment extends Fragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scene, null);
        // Paired with the unregister in onDestroy; only while registered does this fragment see
        // RightIconEvent.
        EventBusUtil.register(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {

    }

    /**
     * Delivered on the UI thread. Other positions are left to the home and mine fragments
     * listening for the same event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RightIconEvent(RightIconEvent event) {
        switch (event.getPosition()) {
            case 2://场景
                ToastUtil.showSuccess("开发中");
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
