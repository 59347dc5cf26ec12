/*
 * Builds the profile screen: a set of text entries that open other activities, show a version
 * toast or share the app, plus a login status label. onCreateView inflates the layout and
 * registers on the event bus. onActivityCreated binds the views and listeners, and onDestroy
 * unregisters. Toolbar icon events at position 3 open the message screen.
 */
package com.belredor.smart.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.activity.AboutActivity;
import com.belredor.smart.activity.AlbumActivity;
import com.belredor.smart.activity.FeedbackActivity;
import com.belredor.smart.activity.LabActivity;
import com.belredor.smart.activity.MsgActivity;
import com.belredor.smart.activity.SettingActivity;
import com.belredor.smart.entity.RightIconEvent;
import com.belredor.smart.util.AccountUtil;
import com.belredor.smart.util.EventBusUtil;
import com.belredor.smart.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainMineFragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView tvSetting;
    private TextView tvFeedback;
    private TextView tvAbout;
    private TextView tvVersion;
    private TextView tvPhoto;
    private TextView tvStatus;
    private TextView tvShare;
    private TextView tvLaboratory;
    private ImageView ivHeadImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the fragment manager, not the inflater, attaches this view.
        view = inflater.inflate(R.layout.fragment_mine, null);
        EventBusUtil.register(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        ivHeadImg = view.findViewById(R.id.ivHeadImg);
        tvStatus = view.findViewById(R.id.tvStatus);
        tvPhoto = view.findViewById(R.id.tvPhoto);
        tvVersion = view.findViewById(R.id.tvVersion);
        tvSetting = view.findViewById(R.id.tvSetting);
        tvFeedback = view.findViewById(R.id.tvFeedback);
        tvShare = view.findViewById(R.id.tvShare);
        tvAbout = view.findViewById(R.id.tvAbout);
        tvLaboratory = view.findViewById(R.id.tvLaboratory);
        tvPhoto.setOnClickListener(this);
        tvVersion.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvLaboratory.setOnClickListener(this);
        // Login state is read only here, so the label shows the state at the time the view was
        // built and is not refreshed later.
        tvStatus.setText(AccountUtil.isLogin() ? "已登录" : "未登录");
    }

    @Override
    public void onClick(View view) {
        // Routes each entry to its target. The version entry shows a fixed toast and checks
        // nothing, and unknown ids are ignored.
        switch (view.getId()) {
            case R.id.tvPhoto:
                AlbumActivity.gotoActivity(getActivity());
                break;
            case R.id.tvVersion:
                ToastUtil.showSuccess("已是最新版本");
                break;
            case R.id.tvSetting:
                SettingActivity.gotoActivity(getActivity());
                break;
            case R.id.tvFeedback:
                FeedbackActivity.gotoActivity(getActivity());
                break;
            case R.id.tvShare:
                shareApp();
                break;
            case R.id.tvAbout:
                AboutActivity.gotoActivity(getActivity());
                break;
            case R.id.tvLaboratory:
                LabActivity.gotoActivity(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the UI thread. Only position 3 is handled here; positions 0 and 2 belong to the
     * home and scene fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RightIconEvent(RightIconEvent event) {
        switch (event.getPosition()) {
            case 3://消息
                MsgActivity.gotoActivity(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreateView so the bus stops delivering events after
        // destruction.
        EventBusUtil.unregister(this);
    }

    private void shareApp() {
        // ACTION_SEND with type text/plain offers the subject and body to any app that accepts
        // plain-text shares.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享给好友");
        intent.putExtra(Intent.EXTRA_TEXT, "安家APP,是一款全家庭式的智能家居控制平台,可点击链接http://www.download.example下载和购买相关智能家居设备。");
        // Wrapping the intent in a chooser makes the system show the app picker each time instead
        // of using a saved default.
        Intent chooser = Intent.createChooser(intent, "分享给好友");
        // Starts through the host activity, so this needs the fragment to be attached when the
        // share entry is tapped.
        getActivity().startActivity(chooser);
    }
}
