/*
 * A two-tab header that switches between a login image and a register image, animates the change
 * and reports the chosen tab to an OnTabListener. The layout is inflated in onFinishInflate, so
 * the child views exist only after the view has been inflated from XML. A click goes to onClick,
 * which ignores the tab that is already selected. Otherwise tabChange stores the new position,
 * notifies the listener and calls playAnimator, which hands groups of animators to startAnimator.
 * setPosition uses performClick, so a change made in code takes the same path as a tap.
 */
package com.belredor.smart.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belredor.smart.R;

public class LoginTabView extends RelativeLayout implements View.OnClickListener {

    /**
     * Tab indexes stored in position; because position starts at 0, login counts as selected
     * before any click.
     */
    public static int TAB_LOGIN = 0;
    public static int TAB_REGISTER = 1;

    private int position = 0;
    private ImageView ivLogin, ivRegister;
    private View viewLine;

    private OnTabListener onTabListener;

    public LoginTabView(Context context) {
        super(context);
    }

    public LoginTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The three constructors never inflate; only XML inflation reaches this point, so a view
        // built with new LoginTabView(context) keeps null image fields.
        LayoutInflater.from(getContext()).inflate(R.layout.view_login_tab, this);
        initView();
    }

    private void initView() {
        ivLogin = findViewById(R.id.ivLogin);
        ivRegister = findViewById(R.id.ivRegister);
        viewLine = findViewById(R.id.viewLine);

        ivLogin.setOnClickListener(this);
        ivRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLogin:
                // Returning early on the selected tab skips both the listener call and the
                // animation, which would otherwise replay from fixed start values.
                if (position == LoginTabView.TAB_LOGIN) {
                    return;
                }
                tabChange(LoginTabView.TAB_LOGIN);
                break;
            case R.id.ivRegister:
                if (position == LoginTabView.TAB_REGISTER) {
                    return;
                }
                tabChange(LoginTabView.TAB_REGISTER);
                break;
        }
    }

    /**
     * There is no check here for an unchanged position, and any value other than TAB_LOGIN takes
     * the register branch; for example, tabChange(5) stores 5 but reports TAB_REGISTER to the
     * listener.
     */
    public void tabChange(int position) {
        this.position = position;
        if (position == LoginTabView.TAB_LOGIN) {
            if (onTabListener != null) {
                onTabListener.onSelect(TAB_LOGIN);
            }
            playAnimator(true);
        } else {
            if (onTabListener != null) {
                onTabListener.onSelect(TAB_REGISTER);
            }
            playAnimator(false);
        }
    }

    /**
     * true is passed when login becomes selected. The login state leaves both icons at scale 1;
     * the register state leaves register at 1.6 and login at 0.625 (1 / 1.6). The line moves from
     * where it is to 9 px for login or -9 px for register. Alpha dips to 0.4 midway.
     */
    private void playAnimator(boolean toLogin) {

        // Both animator groups start at the same moment, and the line's single-value translationX
        // animates from wherever the line currently is.
        if (toLogin) {
            startAnimator(
                    ObjectAnimator.ofFloat(ivRegister, "scaleX", 1.6f, 1f),
                    ObjectAnimator.ofFloat(ivRegister, "scaleY", 1.6f, 1f),
                    ObjectAnimator.ofFloat(ivRegister, "alpha", 1f, 0.4f, 1f),
                    ObjectAnimator.ofFloat(viewLine, "translationX", 9)
            );
            startAnimator(
                    ObjectAnimator.ofFloat(ivLogin, "scaleX", 0.625f, 1f),
                    ObjectAnimator.ofFloat(ivLogin, "scaleY", 0.625f, 1f),
                    ObjectAnimator.ofFloat(ivLogin, "alpha", 1f, 0.4f, 1f)
            );
        } else {
            startAnimator(
                    ObjectAnimator.ofFloat(ivRegister, "scaleX", 1f, 1.6f),
                    ObjectAnimator.ofFloat(ivRegister, "scaleY", 1f, 1.6f),
                    ObjectAnimator.ofFloat(ivRegister, "alpha", 1f, 0.4f, 1f),
                    ObjectAnimator.ofFloat(viewLine, "translationX", -9)
            );
            startAnimator(
                    ObjectAnimator.ofFloat(ivLogin, "scaleX", 1f, 0.625f),
                    ObjectAnimator.ofFloat(ivLogin, "scaleY", 1f, 0.625f),
                    ObjectAnimator.ofFloat(ivLogin, "alpha", 1f, 0.4f, 1f)
            );
        }

    }

    /**
     * Fewer than three animators are ignored. Three run together, and with four the first three
     * run together before the fourth starts. With more than four, nothing is added to the set.
     */
    private void startAnimator(ObjectAnimator... animator) {

        if (animator.length < 3) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        if (animator.length == 3) {
            animatorSet.play(animator[0]).with(animator[1]).with(animator[2]);
        } else if (animator.length == 4) {
            animatorSet.play(animator[0]).with(animator[1]).with(animator[2]).before(animator[3]);
        }
        // The duration applies to each child, so in a four-animator set the line moves for 200 ms
        // after the scale and alpha changes finish, 400 ms in total.
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    public int getPosition() {
        return position;
    }

    /**
     * Any value other than TAB_LOGIN selects register. Going through performClick means that
     * asking for the current tab does nothing, and the call needs the inflated views.
     */
    public void setPosition(int position) {
        if (position == TAB_LOGIN) {
            ivLogin.performClick();
            return;
        }
        ivRegister.performClick();
    }

    public void setOnTabListener(OnTabListener onTabListener) {
        this.onTabListener = onTabListener;
    }

    public interface OnTabListener {
        void onSelect(int position);
    }
}
