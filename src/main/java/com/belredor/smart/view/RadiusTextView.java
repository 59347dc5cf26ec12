/*
 * A centred, clickable TextView that paints its own rounded-rectangle background from a colour and
 * corner radius read from XML attributes. It dims on touch and dims further when disabled. onDraw
 * rebuilds the background bitmap whenever the view is not pressed. onTouchEvent sets and clears
 * isPress, which pauses that rebuilding while a finger is down.
 */
package com.belredor.smart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.belredor.smart.R;

public class RadiusTextView extends AppCompatTextView {

    private int mBgColor = 0;
    private float mCornerSize = 0f;
    private int mPressColor = 0;
    private boolean isPress = false;


    public RadiusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        getAttrs(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each draw that is not pressed allocates a new bitmap the size of the view and sets it as
        // the background.
        if (!isPress){
            init();
        }
        super.onDraw(canvas);
    }

    private void init() {
        // The measured size is used, and Bitmap.createBitmap throws if either dimension is 0.
        setBackgroundRounded(getMeasuredWidth(), getMeasuredHeight(), this, mBgColor);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RadiusTextView);
        // Defaults are colorPrimary and 3dp.
        mBgColor = ta.getColor(R.styleable.RadiusTextView_rtvBgColor, context.getResources().getColor(R.color.colorPrimary));
        // getDimension returns pixels, so the 3 dp default is converted to pixels first.
        mCornerSize = ta.getDimension(R.styleable.RadiusTextView_rtvCornerSize, dp2px(context, 3));
        ta.recycle();
    }


    /*
        四个参数分别是背景的宽、高，需要做成圆角背景的View，以及要显示的背景颜色
    */
    public void setBackgroundRounded(int width, int height, View view, int bgColor) {

        float cornerSize = mCornerSize;
        // 创建需要处理圆角的bitmap
        Bitmap bitmap_bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 新建一个空的需要处理圆角的bitmap画布
        Canvas canvas_bg = new Canvas(bitmap_bg);
        Paint paint_bg = new Paint(Paint.FILTER_BITMAP_FLAG);
        // 设置画笔的抗锯齿
        paint_bg.setAntiAlias(true);
        paint_bg.setColor(bgColor);

        RectF rectF_bg = new RectF(0, 0, width, height);

        canvas_bg.drawRoundRect(rectF_bg, cornerSize, cornerSize, paint_bg);

        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap_bg);

        view.setBackgroundDrawable(bitmapDrawable);

    }

    /**
     * The 0.5 rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, which
     * truncates to 8.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setEnabledStatus(boolean status) {
        setEnabled(status);
        if (status) {
            setAlpha(1f);
        } else {
            setAlpha(0.5f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled view consumes every touch without changing alpha or pressed state, so no
        // click fires and the 0.5 alpha from setEnabledStatus stays.
        if (!isEnabled()){
            return true;
        }

        // A press shows alpha 0.7; up or cancel restores 1 and lets onDraw rebuild the background
        // again.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isPress = true;
                setAlpha(0.7f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isPress = false;
                setAlpha(1f);
                break;
        }
        return super.onTouchEvent(event);
    }
}
