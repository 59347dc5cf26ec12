/*
 * Draws filled circles that grow out from the view's centre and fade as they grow. start() posts a
 * repeating runnable that adds the current time to the shared rings list and invalidates. onDraw
 * turns each ring's age into a fraction of duration, which sets its radius and alpha. It drops
 * rings that have finished and keeps asking for frames while any remain. stop() cancels the
 * runnable, empties the list and redraws once.
 */
package com.belredor.smart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rings around the centre: a new ring every speed ms, each growing from the initial radius to
 * the edge of the view over duration ms while it fades out.
 */
public class VisitorWaveView extends View {

    private Paint paint;
    private int color = Color.WHITE;
    private long duration = 2000;
    private long speed = 1000;
    private float initialRadius;
    private boolean running;
    // Start times of the rings alive, oldest first.
    private List<Long> rings = new ArrayList<>();

    private Runnable createRing = new Runnable() {
        @Override
        public void run() {
            // Ends the repeating chain once stop() has cleared running.
            if (!running) return;
            rings.add(SystemClock.uptimeMillis());
            invalidate();
            postDelayed(this, speed);
        }
    };

    public VisitorWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    public void start() {
        if (running) return;
        running = true;
        post(createRing);
    }

    public void stop() {
        running = false;
        removeCallbacks(createRing);
        rings.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        long now = SystemClock.uptimeMillis();
        Iterator<Long> iterator = rings.iterator();
        while (iterator.hasNext()) {
            // Example: with duration 2000, a ring started 500 ms ago has fraction 0.25. Its radius
            // is a quarter of the way from initialRadius to half the shorter side, and its alpha
            // is 75% of the colour's alpha.
            float fraction = (float) (now - iterator.next()) / duration;
            if (fraction >= 1) {
                iterator.remove();
                continue;
            }
            // Alpha of the colour fades to 0 as the ring reaches the edge.
            paint.setColor(color);
            paint.setAlpha((int) (Color.alpha(color) * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
                    initialRadius + (maxRadius - initialRadius) * fraction, paint);
        }
        // Frames are requested only while rings are alive; after the last one expires, nothing
        // redraws until createRing adds another.
        if (!rings.isEmpty()) postInvalidateOnAnimation();
    }
}
