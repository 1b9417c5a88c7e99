/*
 * Spinner that draws two opposing arcs of equal length rotating inside a square, each arc growing
 * and shrinking once per turn. An infinitely repeating ValueAnimator, started on attach and
 * cancelled on detach, feeds a value from 0 to 360 to its update listener, which derives the sweep
 * and both start angles and invalidates. onDraw only paints those cached angles. Size and stroke
 * width come from styled attributes, with the small-size dimensions as defaults, and fix the
 * measured size.
 */
package com.dallezo.androidvideocalling.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dallezo.androidvideocalling.R;

public class ProgressView extends View {
    private static final int PROGRESS_COLOR = Color.parseColor("#1e95d6");
    private static final int ANIMATION_DURATION_MS = 1000;
    /**
     * Sweep in degrees at the start and end of each turn; it reaches SWEEP_ANGLE_MAX halfway
     * through.
     */
    private static final int SWEEP_ANGLE_MIN = 10;
    private static final int SWEEP_ANGLE_MAX = 165;

    // the paint used for the drawing
    private Paint paint;
    // rectangle used for creating the arch
    private RectF rect;
    // size of the control
    private int rectSizePx;
    /**
     * The stroke is centred on the arc path, so half of it lies outside the rect; the rect is
     * inset below to allow for this.
     */
    private int strokeWidthPx;

    // the sweep angle of the arcs
    private float sweepAngle = SWEEP_ANGLE_MIN;
    /**
     * Angles in degrees, set by the animator; both are 0 until the first update.
     */
    private float startAngleFirst;
    private float startAngleSecond;

    private ValueAnimator animation;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressView, 0, 0);
        try {
            // getDimension returns pixels as a float, and the cast truncates it.
            rectSizePx = (int) a.getDimension(R.styleable.ProgressView_progressSize, getResources().getDimensionPixelSize(R.dimen.progress_view_small_size));
            strokeWidthPx = (int) a.getDimension(R.styleable.ProgressView_progressStrokeWidth, getResources().getDimensionPixelSize(R.dimen.progress_view_small_stroke_width));
        } finally {
            a.recycle();
        }

        // initialize paint and rect
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(PROGRESS_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidthPx);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Insets the rect by half the stroke so the whole stroke stays inside rectSizePx; with
        // size 40 and stroke 4 the rect spans 2 to 38. The integer division rounds down for odd
        // strokes.
        rect = new RectF(strokeWidthPx / 2, strokeWidthPx / 2, rectSizePx - strokeWidthPx / 2,
            rectSizePx - strokeWidthPx / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs; rect width plus stroke gives back the configured
        // size, 36 + 4 = 40 in the example above.
        setMeasuredDimension((int) (rect.width() + strokeWidthPx), (int) (rect.height() + strokeWidthPx));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is created on each attach.
        animateArch();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite repeat so the animator no longer invalidates a detached view.
        animation.cancel();
    }

    private void animateArch() {
        // One turn is 360 units over ANIMATION_DURATION_MS; the interpolator slows the rotation
        // near the start and end of each turn.
        animation = ValueAnimator.ofFloat(0, 360);
        animation.setDuration(ANIMATION_DURATION_MS);
        animation.setRepeatCount(ValueAnimator.INFINITE);
        // set interpolator
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float)animation.getAnimatedValue();
                // calculate the angles of both arches based on the animated value
                if (animatedValue < 180) {
                    // Rises linearly from SWEEP_ANGLE_MIN at 0 to SWEEP_ANGLE_MAX at 180; at 90
                    // the sweep is 90 * 155 / 180 + 10 = 87.5.
                    sweepAngle = (animatedValue * (SWEEP_ANGLE_MAX - SWEEP_ANGLE_MIN) / 180) + SWEEP_ANGLE_MIN;
                } else {
                    // Mirrors the rising half, so the sweep falls back to SWEEP_ANGLE_MIN at 360,
                    // the same as at 0, and the repeat has no jump.
                    sweepAngle = ((360 - animatedValue) * (SWEEP_ANGLE_MAX - SWEEP_ANGLE_MIN) / 180) + SWEEP_ANGLE_MIN;
                }
                // Centres the first arc on the animated angle; at 90 with sweep 87.5 it starts at
                // 46.25.
                startAngleFirst = animatedValue - sweepAngle / 2;
                // The second arc sits exactly opposite, at 226.25 in that example.
                startAngleSecond = startAngleFirst + 180;

                invalidate();
            }
        });

        animation.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawing two arches with a half circle space between them
        canvas.drawArc(rect, startAngleFirst, sweepAngle, false, paint);
        // Both arcs use the same paint and sweep.
        canvas.drawArc(rect, startAngleSecond, sweepAngle, false, paint);
    }
}
