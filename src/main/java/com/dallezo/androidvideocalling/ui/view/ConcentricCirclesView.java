/*
 * Draws rings centred on the view, spaced by a fixed dp step, each with one filled dot at a random
 * angle on it. init converts the dp sizes to pixels once, onMeasure records the centre, and onDraw
 * loops over the radii. Because each dot's angle is picked anew on every draw, the dots jump to
 * new positions whenever the view redraws.
 */
package com.dallezo.androidvideocalling.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dallezo.androidvideocalling.utils.Utils;

import java.util.Random;

public class ConcentricCirclesView extends View {

    private static final float SOLID_CIRCLE_RADIUS_DP = 6f;
    private static final float CONCENTRIC_CIRCLE_STROKE_WIDTH_DP = 1.5f;
    /**
     * Both the radius of the first ring and the step between rings.
     */
    private static final int DISTANCE_BETWEEN_CONCENTRIC_CIRCLES_DP = 100;
    private static final int PAINT_COLOR = Color.parseColor("#2C3342");

    private Paint concentricCirclesPaint;
    private Paint solidCirclesPaint;
    private int solidCircleRadius;
    private int distanceBetweenConcentricCircles;
    private int centerX;
    private int centerY;

    public ConcentricCirclesView(Context context) {
        super(context);
        init();
    }

    public ConcentricCirclesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConcentricCirclesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        concentricCirclesPaint = new Paint();
        concentricCirclesPaint.setStyle(Paint.Style.STROKE);
        concentricCirclesPaint.setStrokeWidth(Utils.dpToPx(CONCENTRIC_CIRCLE_STROKE_WIDTH_DP));
        concentricCirclesPaint.setColor(PAINT_COLOR);
        solidCirclesPaint = new Paint();
        solidCirclesPaint.setStyle(Paint.Style.FILL);
        solidCirclesPaint.setColor(PAINT_COLOR);
        solidCircleRadius = (int) Utils.dpToPx(SOLID_CIRCLE_RADIUS_DP);
        distanceBetweenConcentricCircles = (int) Utils.dpToPx(DISTANCE_BETWEEN_CONCENTRIC_CIRCLES_DP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Centre taken from the measured size, halves rounded down.
        centerX = getMeasuredWidth()/2;
        centerY = getMeasuredHeight()/2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int amount;
        // The loop bound is the longer side plus one step. For example, a 300x500 px view with a
        // 100 px step draws rings of radius 100, 200, 300, 400 and 500.
        if (getWidth() > getHeight()) {
            amount = getWidth() + distanceBetweenConcentricCircles;
        } else {
            amount = getHeight() + distanceBetweenConcentricCircles;
        }

        for (int radius = distanceBetweenConcentricCircles; radius < amount; radius += distanceBetweenConcentricCircles) {
            canvas.drawOval(new RectF(centerX-radius, centerY-radius, centerX+radius, centerY+radius), concentricCirclesPaint);
            drawSolidCircle(canvas, radius);
        }
    }

    private void drawSolidCircle(Canvas canvas, int circleRadius) {
        // A new Random each call, so every ring gets an independent angle.
        int deg = new Random().nextInt(360);

        //get sin/cos for determined angle and radius
        int dotX = deg >= 90 && deg <= 270 ? (int) (centerX - (circleRadius * Math.sin(Math.toRadians(deg))))
                : (int) (centerX + (circleRadius * Math.sin(Math.toRadians(deg))));
        int dotY = deg < 180 ? (int) (centerY + (circleRadius * Math.cos(Math.toRadians(deg))))
                : (int) (centerY - (circleRadius * Math.cos(Math.toRadians(deg))));

        canvas.drawOval(new RectF(dotX-solidCircleRadius, dotY-solidCircleRadius, dotX+solidCircleRadius, dotY+solidCircleRadius), solidCirclesPaint);
    }
}
