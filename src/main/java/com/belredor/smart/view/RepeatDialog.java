/*
 * A dialog with an optional title, optional content and left and right buttons. Every constructor
 * stores its arguments and then calls initView, which builds the view, sets the window to 80% of
 * the screen width and shows the dialog at once. Setters called after construction therefore
 * change a dialog that is already showing. Each button dismisses the dialog and then calls the
 * matching CallBack method if one is set.
 */
package com.belredor.smart.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belredor.smart.R;

public class RepeatDialog extends AlertDialog {

    private TextView tvTitle, tvContent, tvRight, tvLeft;
    private Context context;
    private CallBack callBack;

    private String title, content;
    private View viewLine;


    /**
     * With no title or content, both are hidden at first; setTitle and setContent make them
     * visible later.
     */
    public RepeatDialog(Context context) {
        super(context, R.style.matchParentDialog);
        this.context = context;
        initView();
    }


    public void setTitle(String title) {
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
    }


    public void setContent(String content) {
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText(content);
    }


    public void setListener(CallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * The fields are assigned before initView because initView reads title, content and callBack.
     */
    public RepeatDialog(Context context, String title, String content) {
        super(context, R.style.matchParentDialog);
        this.context = context;
        this.title = title;
        this.content = content;
        initView();
    }

    public RepeatDialog(Context context, String title, CallBack callBack) {
        super(context, R.style.matchParentDialog);
        this.context = context;
        this.title = title;
        this.callBack = callBack;
        initView();
    }


    public RepeatDialog(Context context, String title, String content, CallBack callBack) {
        super(context, R.style.matchParentDialog);
        this.context = context;
        this.title = title;
        this.content = content;
        this.callBack = callBack;
        initView();
    }


    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_repeat, null);
        tvTitle = view.findViewById(R.id.tvTitle);
        viewLine = view.findViewById(R.id.viewLine);
        tvContent = view.findViewById(R.id.tvContent);
        tvRight = view.findViewById(R.id.tvRight);
        tvLeft = view.findViewById(R.id.tvLeft);
        // TextUtils.isEmpty treats null and "" alike, so either value hides the title.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        // The divider line is shown or hidden together with the content text.
        if (!TextUtils.isEmpty(content)) {
            viewLine.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        } else {
            viewLine.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
        }
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs; with a null callback the click
                // only closes it.
                dismiss();
                if (callBack != null) {
                    callBack.onRight();
                }
            }
        });

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (callBack != null) {
                    callBack.onLeft();
                }
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // For a 1080 px wide screen this is 1080 × 0.8 = 864 px, truncated to an int.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(params);
        // setView comes before show because AlertDialog builds its content when it is first shown.
        setView(view);
        show();
    }

    public void setGoneLeft() {
        tvLeft.setVisibility(View.GONE);
    }

    public void setGoneRight() {
        tvRight.setVisibility(View.GONE);
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    /**
     * The two buttons swap looks: the left one gets white text on the submit background and the
     * right one gets grey text on the cancel background. setRightLight does the reverse.
     */
    public void setLeftLight() {
        tvRight.setTextColor(Color.parseColor("#C2C6CB"));
        tvRight.setBackgroundResource(R.drawable.dialog_submit_cancel_cancel);
        tvLeft.setTextColor(Color.parseColor("#FFFFFF"));
        tvLeft.setBackgroundResource(R.drawable.dialog_submit_cancel_submit);
    }

    public void setRightLight() {
        tvRight.setTextColor(Color.parseColor("#FFFFFF"));
        tvRight.setBackgroundResource(R.drawable.dialog_submit_cancel_submit);
        tvLeft.setTextColor(Color.parseColor("#C2C6CB"));
        tvLeft.setBackgroundResource(R.drawable.dialog_submit_cancel_cancel);
    }

    /**
     * One flag controls both back-button cancel and touch-outside cancel.
     */
    public void setTouchOut(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);
    }

    public interface CallBack {


        void onRight();

        void onLeft();


    }
}
