/*
 * An overlay view that draws a filled, opaque yellow circle with a radius of 10 px at each point
 * passed to setPoints. setPoints keeps the array and invalidates, so the circles are redrawn in
 * view pixel coordinates.
 */
package com.belredor.smart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class ScanPointsView extends View {

    private Paint paint;
    PointF[] points;

    public ScanPointsView(Context context) {
        super(context);
        init();
    }

    public ScanPointsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanPointsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(0xFFFFFF00);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPoints(PointF[] points) {
        this.points = points;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // With no points set, only the normal drawing happens; otherwise the circles are painted
        // after super.draw, on top of everything else.
        if (this.points == null) {
            return;
        }
        for (PointF point : points) {
            canvas.drawCircle(point.x, point.y, 10, paint);
        }
    }
}
