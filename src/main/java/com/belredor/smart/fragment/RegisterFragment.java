/*
 * Registers a Bmob user account from a phone number and a password typed twice. On click, register
 * checks that all three fields are filled, that RegexUtil accepts the phone number and that the
 * two passwords match; the first failure shows a toast and stops. registerUser then shows a
 * loading dialog and calls BmobUser.signUp. On success the form is cleared and a RegisterSuccess
 * event carrying the username and password is posted on the default EventBus; on failure the error
 * is logged and BmobUtil's message is shown.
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

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.belredor.smart.R;
import com.belredor.smart.entity.RegisterSuccess;
import com.belredor.smart.util.BmobUtil;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.RegexUtil;
import com.belredor.smart.util.ToastUtil;
import com.belredor.smart.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

public class RegisterFragment extends Fragment implements View.OnClickListener {
    private View view;

    //---------定义控件-------//
    private EditText etPhoneNum, etPwd, etRePwd;
    private Button btnRegister;

    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmrnt_register, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView has stored the inflated layout.
        initView();
    }


    private void initView() {
        btnRegister = view.findViewById(R.id.btnRegister);
        etPhoneNum = view.findViewById(R.id.etPhoneNum);
        etPwd = view.findViewById(R.id.etPwd);
        etRePwd = view.findViewById(R.id.etRePwd);
        btnRegister = view.findViewById(R.id.btnRegister);

        // Created once and reused for every sign-up attempt.
        loadingDialog = new LoadingDialog(getActivity());
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                register();
                break;
            default:
                break;
        }
    }


    private void register() {
        final String phoneNum = etPhoneNum.getText().toString();
        final String pwd = etPwd.getText().toString();
        String rePwd = etRePwd.getText().toString();

        // Checks run in order: completeness, then phone format, then password match. Only input
        // that passes all three reaches Bmob.
        if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(rePwd)) {
            if (!RegexUtil.isPhoneNum(phoneNum)) {
                ToastUtil.show("手机号有误");
                return;
            }
            if (!pwd.equals(rePwd)) {
                ToastUtil.show("两次输入密码不一致");
                return;
            }
            // The phone number serves as the Bmob username.
            registerUser(phoneNum, pwd);
        } else {
            ToastUtil.show("输入不完整 请检查");
        }
    }


    /**
     * The parameters are final because the anonymous listener below reads them when the sign-up
     * finishes.
     */
    private void registerUser(final String username, final String password) {
        loadingDialog.show();
        BmobUser bu = new BmobUser();
        bu.setUsername(username);
        bu.setPassword(password);
        bu.signUp(new SaveListener<Object>() {
            @Override
            public void done(Object o, BmobException e) {
                // Dismissed before branching, so the dialog closes on success and on failure
                // alike.
                loadingDialog.dismiss();
                if (e == null) {
                    ToastUtil.showSuccess("注册成功 请登录");
                    etPhoneNum.setText("");
                    etPwd.setText("");
                    etRePwd.setText("");

                    /**注册信息通过EventBus发送**/
                    RegisterSuccess registerSuccess = new RegisterSuccess();
                    registerSuccess.setUsername(username);
                    registerSuccess.setPassword(password);
                    // Subscribers on the default bus receive the new credentials, for example to
                    // fill a login form.
                    EventBus.getDefault().post(registerSuccess);
                } else {
                    LogUtil.i("注册失败：" + e);
                    // The raw exception goes to the log, while the user sees the text BmobUtil
                    // derives from it.
                    ToastUtil.show("注册失败：" + BmobUtil.getErrorMsg(e));
                }
            }
        });
    }
}
