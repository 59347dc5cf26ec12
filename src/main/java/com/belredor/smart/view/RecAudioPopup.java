/*
 * A popup window sized to its content, inflated from popup_rec_audio. Making it focusable and
 * outside-touchable, with a transparent ColorDrawable as its background, lets a tap outside the
 * popup dismiss it.
 */
package com.belredor.smart.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belredor.smart.R;

public class RecAudioPopup extends PopupWindow {

    private Activity activity;
    private View view;

    public RecAudioPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        view = LayoutInflater.from(activity).inflate(R.layout.popup_rec_audio, null, false);
        setContentView(view);
        initView();
    }

    private void initView() {

    }
}
