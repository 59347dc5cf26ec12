/*
 * A dialog that cannot be cancelled and has a single submit button. A click dismisses the dialog
 * and then calls the OnSubmitListener. That call has no null check, so setOnSubmitListener must be
 * called before the button can be tapped.
 */
package com.belredor.smart.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.belredor.smart.R;

public class RequestPermissionDialog extends AlertDialog {

    private OnSubmitListener onSubmitListener;

    public RequestPermissionDialog(@NonNull Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_request_permission, null);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onSubmitListener.onClick();
            }
        });
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setView(view);
    }

    /**
     * The window attributes are changed after show, and the width is a fixed 900 px whatever the
     * screen density.
     */
    public void showDialog() {
        show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = 900;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
        this.onSubmitListener = onSubmitListener;
    }

    public interface OnSubmitListener {
        public void onClick();
    }
}
