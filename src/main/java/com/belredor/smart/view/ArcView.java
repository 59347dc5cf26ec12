/*
 * Fills the view with the accent colour and paints a solid white region between the bottom edge
 * and a quadratic Bézier curve that rises from the bottom-left to the bottom-right corner.
 * onSizeChanged recomputes the three curve points from the view size and onDraw reads them, so
 * each draw uses the latest size.
 */
package com.belredor.smart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.belredor.smart.R;

public class ArcView extends View {

    private Paint mPaint;
    private Path mPath;

    private PointF start, end; // 两个端点
    private PointF control; // 弧度顶点

    public ArcView(Context context) {
        super(context);
        init();
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.colorAccent));
        mPaint = new Paint();
        mPath = new Path();

        mPaint.setColor(Color.BLACK); // 线的颜色
        mPaint.setStrokeWidth(8);
        mPaint.setStyle(Paint.Style.FILL); // 画笔样式为填充
        mPaint.setTextSize(60); //字体大小

        start = new PointF(0, 0);
        end = new PointF(0, 0);
        control = new PointF(0, 0);

        mPaint.setAntiAlias(true); // 防锯齿
        mPaint.setDither(true); // 防抖动
    }

    // 获取大小变化
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Both end points sit on the bottom edge and the control point is 50 px below the centre.
        // For a 400x200 view the curve's midpoint y is 0.25*200 + 0.5*150 + 0.25*200 = 175, so the
        // arc rises 25 px.
        start.x = 0;
        start.y =  h; // 左下角
        end.x =  w;
        end.y = h;
        control.x = w/2;
        control.y = h/2 + 50;
    }

    // onDraw:真正绘制要重写的
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(8);

        // 绘制弧形闭合区域
        mPath.reset();
        // With a FILL paint the open path is closed by an implied straight line back to the start,
        // which turns the curve into a solid arc shape.
        mPath.moveTo(start.x, start.y);
        // quadTo: 以控制点绘制两个端点间的二次贝塞尔曲线
        mPath.quadTo(control.x, control.y, end.x, end.y);
        // 清除锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        canvas.drawPath(mPath, mPaint);
    }
}
