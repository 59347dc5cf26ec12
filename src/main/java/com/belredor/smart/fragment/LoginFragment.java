/*
 * Runs the login screen. After the host activity exists, it binds the phone and password fields
 * and registers on the event bus. On the login button it checks that both fields are filled, then
 * asks Bmob to log in. On success it opens MainActivity and finishes the host; on failure it logs
 * the exception and toasts the Bmob error text. While registered it also takes RegisterSuccess
 * events and copies the new account into the two fields, until onDestroy unregisters it.
 */
package com.belredor.smart.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.belredor.smart.R;
import com.belredor.smart.activity.ForgetPwdActivity;
import com.belredor.smart.activity.MainActivity;
import com.belredor.smart.entity.RegisterSuccess;
import com.belredor.smart.util.BmobUtil;
import com.belredor.smart.util.EventBusUtil;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.ToastUtil;
import com.belredor.smart.view.LoadingDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Logs in a BmobUser with phone number and password. A RegisterSuccess fills in the new account.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    private View view;

    //---------定义控件-------//
    private EditText etPhoneNum, etPwd;
    private Button btnLogin;
    private TextView tvForgetPwd;

    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Paired with the unregister in onDestroy, not onDestroyView, so the subscription lasts as
        // long as the fragment object.
        EventBusUtil.register(this);
    }

    private void initView() {
        etPhoneNum = view.findViewById(R.id.etPhoneNum);
        etPwd = view.findViewById(R.id.etPwd);
        btnLogin = view.findViewById(R.id.btnLogin);
        tvForgetPwd = view.findViewById(R.id.tvForgetPwd);

        loadingDialog = new LoadingDialog(getActivity());
        btnLogin.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.tvForgetPwd:
                ForgetPwdActivity.gotoActivity(getActivity());
                break;
            default:
                break;
        }
    }

    private void login() {
        String phoneNum = etPhoneNum.getText().toString();
        String pwd = etPwd.getText().toString();
        // TextUtils.isEmpty catches only null or zero length, so a field holding just spaces
        // passes and is sent as is.
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(pwd)) {
            ToastUtil.show("输入不完整 请检查");
            return;
        }

        loadingDialog.show();
        BmobUser bu = new BmobUser();
        bu.setUsername(phoneNum);
        bu.setPassword(pwd);
        bu.login(new SaveListener<BmobUser>() {
            @Override
            public void done(BmobUser user, BmobException e) {
                // Dismissed first thing in the callback, on success and failure alike, so the
                // dialog comes down whichever way done ends.
                loadingDialog.dismiss();
                if (e == null) {
                    // Finishing the host after starting MainActivity takes the login screen off
                    // the back stack, so Back from the main screen doesn't return here.
                    MainActivity.gotoActivity(getActivity());
                    getActivity().finish();
                } else {
                    LogUtil.i("登录失败：" + e);
                    // The raw exception goes to the log, while the toast shows the text
                    // BmobUtil.getErrorMsg builds from it.
                    ToastUtil.show("登录失败：" + BmobUtil.getErrorMsg(e));
                }
            }
        });
    }

    /**
     * 注册成功后填入新账号
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterSuccess(RegisterSuccess event) {
        // Delivered on the main thread, so the fields can be set directly. It only runs while
        // registered, after initView has bound them.
        etPhoneNum.setText(event.getUsername());
        etPwd.setText(event.getPassword());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }
}
