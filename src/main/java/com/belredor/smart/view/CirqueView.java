/*
 * Draws a circular progress ring: a light gray full circle as the track, with a coloured arc over
 * it whose sweep is progress out of 100. The arc starts at 12 o'clock and runs clockwise, with an
 * optional icon centred inside. setProgress and setIcon store their value and request a redraw,
 * and onDraw reads them.
 */
package com.belredor.smart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;

public class CirqueView extends View {

    private Context context;

    private Paint arcPaint;
    private Paint grayPaint;

    /**
     * This value holds only RGB bits and no alpha byte, which is why onDraw sets the arc paint's
     * alpha to 255 before drawing.
     */
    private int ringColor = 0xFB7333;
    private float strokeWidth = 10;

    private int maxProgress = 100;
    private int progress = 0;

    private int iconResId;

    public CirqueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initVariable();
    }

    private void initVariable() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setColor(ringColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);

        grayPaint = new Paint();
        grayPaint.setAntiAlias(true);
        grayPaint.setDither(true);
        grayPaint.setColor(Color.parseColor("#EBEBEB"));
        grayPaint.setStyle(Paint.Style.STROKE);
        grayPaint.setStrokeCap(Paint.Cap.ROUND);
        grayPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        arcPaint.setAlpha(255);
        // The radius leaves one stroke width of margin. For a 200 px square view it is 90, giving
        // bounds from 10 to 190, and progress 25 sweeps 25/100*360 = 90 degrees.
        float radius = getWidth() / 2 - strokeWidth;
        RectF rectF = new RectF(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 + radius, getHeight() / 2 + radius);
        canvas.drawArc(rectF, -90, 360, false, grayPaint);
        canvas.drawArc(rectF, -90, (float) progress / maxProgress * 360f, false, arcPaint);
        if (iconResId != 0 && context != null){
            // The icon is decoded on every draw and recycled right after drawing, so no bitmap is
            // kept between frames.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconResId);
            canvas.drawBitmap(bitmap, getWidth()/2 - bitmap.getWidth()/2, getHeight()/2 - bitmap.getHeight()/2, new Paint());
            bitmap.recycle();
        }
    }

    public void setIcon(@DrawableRes int iconResId){
        this.iconResId = iconResId;
        postInvalidate();
    }

    public void setProgress(int progress) {
        // Values are clamped to 0..100, so -5 becomes 0 and 150 becomes 100; postInvalidate lets
        // this be called off the UI thread.
        if (progress < 0) progress = 0;
        this.progress = (progress > 100) ? 100 : progress;
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }
}
