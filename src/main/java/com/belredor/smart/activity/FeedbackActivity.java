/*
 * Collects a feedback text and a contact from two input fields and, when both are non-empty, saves
 * them as a Feedback record through the Bmob SDK. The submit button reaches feedback() through
 * onClick. feedback() validates the input, shows a loading dialog and starts the save. The screen
 * closes only after the save callback reports no error. On failure it stays open so the user can
 * retry with the same input.
 */
package com.belredor.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.belredor.smart.R;
import com.belredor.smart.entity.bmob.Feedback;
import com.belredor.smart.util.ToastUtil;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText etContent, etContact;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    /**
     * Static entry point, so callers open this screen without building the intent themselves.
     */
    public static void gotoActivity(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        setTitle(getString(R.string.feedback));
        etContent = findViewById(R.id.etContent);
        etContact = findViewById(R.id.etContact);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                feedback();
                break;
            default:
                break;
        }
    }

    /**
     * Content is checked before contact, so with both fields empty only the content prompt shows.
     * Text made only of spaces passes TextUtils.isEmpty and is submitted as entered.
     */
    private void feedback() {
        String content = etContent.getText().toString();
        String contact = etContact.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getString(R.string.please_enter_feedback));
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            ToastUtil.show(getString(R.string.please_enter_your_contact));
            return;
        }

        showLoadingDialog();
        Feedback feedback = new Feedback();
        feedback.setContent(content);
        feedback.setContact(contact);
        feedback.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                // The loading dialog is dismissed on both outcomes, before the success or failure
                // toast is shown.
                dismissLoadingDialog();
                if (e == null) {
                    ToastUtil.showSuccess(getString(R.string.submit_success));
                    finish();
                } else {
                    ToastUtil.showFailed(getString(R.string.submit_failed));
                }
            }
        });
    }
}
