/*
 * An AlertDialog base for subclasses that docks its window to the bottom of the screen, spans the
 * full width and uses the dialogAnimation window animation.
 */
package com.belredor.smart.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.belredor.smart.R;

public class BottomDialog extends AlertDialog {
    protected BottomDialog(@NonNull Context context) {
        super(context);
        matchParent();
    }

    protected BottomDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        matchParent();
    }

    private void matchParent(){
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Clearing the decor view's default padding lets the MATCH_PARENT width below reach the
        // screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnimation);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }


}
