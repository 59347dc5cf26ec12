/*
 * A title bar that inflates view_title_bar in every constructor and adds it as a full-width child.
 * Its setters change the title, the left and right icons, the right text and the background colour
 * of the inner root layout. Setting the right icon or the right text also makes that view visible,
 * while the hide methods set views to GONE.
 */
package com.belredor.smart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belredor.smart.R;

public class TitleBar extends LinearLayout {

    private TextView tvTitle, tvRight;
    private ImageView ivLeft, ivRight;
    private RelativeLayout rlRootView;


    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with a null parent drops the root's XML layout params, so addView supplies
        // MATCH_PARENT width and WRAP_CONTENT height itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_title_bar, null);
        rlRootView = rootView.findViewById(R.id.rlRootView);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        ivLeft = rootView.findViewById(R.id.ivLeft);
        ivRight = rootView.findViewById(R.id.ivRight);
        tvRight = rootView.findViewById(R.id.tvRight);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setLeftIcon(int id) {
        ivLeft.setImageResource(id);
    }

    public void hideLeftIcon() {
        ivLeft.setVisibility(GONE);
    }

    public void hideRightIcon() {
        ivRight.setVisibility(GONE);
    }

    public void hide(){
        setVisibility(GONE);
    }

    public void visible(){
        setVisibility(VISIBLE);
    }

    public void setRightIcon(int id) {
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(id);
    }

    public void setRightText(String text){
        tvRight.setVisibility(VISIBLE);
        tvRight.setText(text);
    }

    /**
     * This int overload colours the inflated inner layout, not the TitleBar itself, and does not
     * replace View.setBackground(Drawable).
     */
    public void setBackground(int color){
        rlRootView.setBackgroundColor(color);
    }

    /**
     * Returns this same instance.
     */
    public TitleBar getTitleBar(){
        return TitleBar.this;
    }
}
