/*
 * A texture view that lets the user pinch-zoom, double-tap to zoom and drag the zoomed image, and
 * that reports single taps to a listener. A touch listener feeds every event to a scale gesture
 * detector and tracks drag and zoom modes. applyScale and updateXY change one shared matrix, which
 * onTouch then applies with setTransform. The zoom factor is kept between 1 and maxScale, and
 * translation is clamped to the range the current zoom allows. A single tap is reported only after
 * 300 ms without a second tap; a second tap within that time toggles between no zoom and maximum
 * zoom.
 */
package com.dallezo.androidvideocalling.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;

import com.dallezo.androidvideocalling.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZoomableTextureView extends TextureView {

    // These matrices will be used to scale points of the image
    private Matrix matrix = new Matrix();
    /**
     * Scratch array for reading the matrix, allocated when initView creates the touch listener, so
     * every method that reads it depends on initView having run.
     */
    private float[] matrixValues;

    // The 3 states (events) which the user is trying to perform
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Only DRAG allows panning in ACTION_MOVE; ZOOM is set by a second finger and by the scale
     * detector.
     */
    private int mode = NONE;

    // these PointF objects are used to record the point(s) the user is touching
    private PointF last = new PointF();
    private PointF start = new PointF();
    /**
     * Upper zoom bound, 5 unless the maxScale XML attribute overrides it.
     */
    private float maxScale = 5f;
    private static final float MIN_SCALE = 1f;
    /**
     * Current total zoom, kept between MIN_SCALE and maxScale by applyScale.
     */
    private float saveScale = 1f;
    /**
     * Content overflow in pixels at the current zoom, used as pan limits: x translation stays
     * between -right and 0, y between -bottom and 0. E.g. width 1000 at zoom 2 gives right = 1000.
     */
    private float right, bottom;

    private ScaleGestureDetector mScaleDetector;

    private OnViewClickListener onViewClickListener;
    /**
     * Reference to the context.
     **/
    private Context context;

    private static final Logger LOG = LoggerFactory.getLogger(ZoomableTextureView.class);

    private static final String SUPERSTATE_KEY = "superState";
    private static final String MIN_SCALE_KEY = "minScale";
    private static final String MAX_SCALE_KEY = "maxScale";
    /**
     * Movement beyond this many pixels from the first touch turns a tap into a swipe.
     */
    private int touchSlop;

    /**
     * Default Class Constructor.
     *
     * @param context {{Context}} Base Application Context.
     */
    public ZoomableTextureView(final Context context) {
        super(context);
        this.context = context;
        initView(null);
    }

    public ZoomableTextureView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    public ZoomableTextureView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(attrs);
    }

    private void initView(final AttributeSet attrs) {
        // Reads maxScale from XML, keeping the field's value when the attribute is absent; the
        // TypedArray is recycled even if reading fails.
        final TypedArray xmlAttributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ZoomableTextureView,
                0, 0);

        try {
            maxScale = xmlAttributes.getFloat(R.styleable.ZoomableTextureView_maxScale, maxScale);
        } finally {
            xmlAttributes.recycle();
        }

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnTouchListener(new ZoomOnTouchListeners());
    }

    public void setOnViewClickListener(final OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    public interface OnViewClickListener {

        void onClick();
    }

    /**
     * Applies the inverse of the current zoom about the view center, bringing saveScale back to 1;
     * e.g. at zoom 2.5 it scales by 0.4. The limits then become zero, so the zoom-out clamp moves
     * the translation back to 0.
     */
    public void resetScale() {
        LOG.debug("resetScale()");
        matrix.getValues(matrixValues);
        applyScale(1 / saveScale, getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
        invalidate();
    }

    /**
     * Multiplies the zoom by scale around the focus point and ignores a zoom-out at zoom 1. When
     * the product leaves the allowed range, scale is recomputed to land exactly on the bound: e.g.
     * zoom 4 times 1.5 gives 6, clamped to 5, so the matrix scales by 5/4 = 1.25.
     */
    private void applyScale(float scale, final float focusX, final float focusY) {
        if (scale < 1f && saveScale == 1) {
            return;
        }

        final float origScale = saveScale;
        saveScale *= scale;
        if (saveScale > maxScale) {
            saveScale = maxScale;
            scale = maxScale / origScale;
        } else if (saveScale < MIN_SCALE) {
            saveScale = MIN_SCALE;
            scale = MIN_SCALE / origScale;
        }

        // Limits are recomputed from the new zoom before the matrix changes, so the clamps below
        // already use them.
        right = getWidth() * saveScale - getWidth();
        bottom = getHeight() * saveScale - getHeight();

        // Scale Image
        if (getWidth() < 0 && getHeight() < 0) {
            matrix.postScale(scale, scale, focusX, focusY);
            matrix.getValues(matrixValues);
            final float xTranslation = matrixValues[Matrix.MTRANS_X];
            final float yTranslation = matrixValues[Matrix.MTRANS_Y];
            if (scale < 1f) {
                // When zooming out, keep the image within its borders.
                if (xTranslation < -right) {
                    matrix.postTranslate(-(xTranslation + right), 0);
                } else if (xTranslation > 0) {
                    matrix.postTranslate(-xTranslation, 0);
                }

                if (yTranslation < -bottom) {
                    matrix.postTranslate(0, -(yTranslation + bottom));
                } else if (yTranslation > 0) {
                    matrix.postTranslate(0, -yTranslation);
                }
            }
            // Scale Image
        } else {
            matrix.postScale(scale, scale, focusX, focusY);

            // When zooming out, keep the image within its borders.
            if (scale < 1f) {
                // Zooming out can leave a gap at an edge, so the translation is moved back into
                // range; e.g. width 1000 at zoom 1.5 gives right = 500, and an x translation of
                // -700 is shifted by +200 to -500.
                matrix.getValues(matrixValues);
                final float xTranslation = matrixValues[Matrix.MTRANS_X];
                final float yTranslation = matrixValues[Matrix.MTRANS_Y];

                if (xTranslation < -right) {
                    matrix.postTranslate(-(xTranslation + right), 0);
                } else if (xTranslation > 0) {
                    matrix.postTranslate(-xTranslation, 0);
                }

                if (yTranslation < -bottom) {
                    matrix.postTranslate(0, -(yTranslation + bottom));
                } else if (yTranslation > 0) {
                    matrix.postTranslate(0, -yTranslation);
                }
            }
        }
    }

    /**
     * Pans by the finger movement since last, trimmed so the new translation stays within the
     * limits; e.g. translation -900, bottom 1000 and a move of -300 is trimmed to -100, ending at
     * -1000. Updating last makes the next move measure from here.
     */
    private void updateXY(final float curX, final float curY) {
        matrix.getValues(matrixValues);
        final float xTransform = matrixValues[Matrix.MTRANS_X];
        final float yTransform = matrixValues[Matrix.MTRANS_Y];

        float deltaX = curX - last.x;
        float deltaY = curY - last.y;

        // If translation is crossing borders, set them to our borders
        final float yNewTransform = yTransform + deltaY;
        if (yNewTransform > 0) {
            deltaY = -yTransform;
        } else if (yNewTransform < -bottom) {
            deltaY = -(yTransform + bottom);
        }

        final float xNewTransform = xTransform + deltaX;
        if (xNewTransform > 0) {
            deltaX = -xTransform;
        } else if (xNewTransform < -right) {
            deltaX = -(xTransform + right);
        }

        // Transform Image
        matrix.postTranslate(deltaX, deltaY);

        last.set(curX, curY);
    }

    /**
     * Holds the tap timing and the drag state; its constructor also creates matrixValues and the
     * scale detector, so it must exist before any zoom or reset.
     */
    private class ZoomOnTouchListeners implements OnTouchListener {

        /**
         * Two taps closer than this count as a double tap; a single tap is reported only after
         * this delay.
         */
        private static final long DOUBLE_CLICK_TIME_DELTA_MS = 300;

        /**
         * Handler used to delay single click events.
         */
        private Handler clickHandler;
        /**
         * Time of the last single tap, reset to 0 after a double tap so a third quick tap starts a
         * new pair.
         */
        private long lastClickTimestamp;
        /**
         * True from ACTION_DOWN until the finger moves past touchSlop or a second finger goes
         * down.
         */
        private boolean isClick;
        private float initialTouchY;
        private float initialTouchX;

        public ZoomOnTouchListeners() {
            clickHandler = new Handler();

            matrixValues = new float[9];

            mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        }

        /**
         * Applies the matrix and redraws after every event, and returns false only for an
         * ACTION_UP that ends a tap.
         */
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Feed the scale detector with the event
            mScaleDetector.onTouchEvent(event);
            matrix.getValues(matrixValues);

            boolean retValue = true;

            switch (event.getActionMasked()) {

                // A new gesture starts as a possible tap and a drag; last and start hold the touch
                // point in view coordinates, while raw screen coordinates are kept for the slop
                // test.
                case MotionEvent.ACTION_DOWN:
                    if (saveScale == 1f) {
                        // No zoom applied. Trying to intercept event to allow parent views to handle it.
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        // Zoom applied. Disallow parent views to handle it.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    isClick = true;
                    last.set(event.getX(), event.getY());
                    start.set(last);
                    mode = DRAG;
                    break;

                // A second finger switches to zoom mode and cancels the tap.
                case MotionEvent.ACTION_POINTER_DOWN:
                    final int index = event.getActionIndex();
                    final int pointerId = event.getPointerId(index);
                    if (pointerId < event.getPointerCount()) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        last.set(event.getX(pointerId), event.getY(pointerId));
                        start.set(last);
                        mode = ZOOM;
                        isClick = false;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Drag the zoomed image
                    if (mode == DRAG && saveScale > 1f) {
                        updateXY(event.getX(), event.getY());
                    }

                    if (Math.abs(initialTouchX - event.getRawX()) > touchSlop || Math.abs(initialTouchY - event.getRawY()) > touchSlop) {
                        // Not a click anymore. Swipe detected. Let parent views handle it.
                        isClick = false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Allow parent views to intercept events again.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    mode = NONE;
                    if (isClick) {
                        final long now = System.currentTimeMillis();
                        // Second tap within 300 ms: the pending single-tap callback is cancelled
                        // and the zoom toggles, from 1 to maxScale (e.g. 5), or from any other
                        // zoom back to 1 (e.g. 1/2.5 = 0.4 from 2.5).
                        if (now - lastClickTimestamp < DOUBLE_CLICK_TIME_DELTA_MS) {
                            clickHandler.removeCallbacksAndMessages(null);
                            final float dstScale = saveScale == 1f
                                    ? maxScale / saveScale
                                    : MIN_SCALE / saveScale;

                            applyScale(dstScale, event.getX(), event.getY());
                            updateXY(event.getX(), event.getY());
                            lastClickTimestamp = 0;
                        } else {
                            // First tap: the click is delivered after the double-tap window unless
                            // a second tap clears the handler first.
                            clickHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (onViewClickListener != null) {
                                        onViewClickListener.onClick();
                                    }
                                }
                            }, DOUBLE_CLICK_TIME_DELTA_MS);

                            lastClickTimestamp = now;
                        }
                        retValue = false; // Click was handled here.
                    }

                    isClick = false;
                    break;

                // Lifting one of several fingers ends zoom, and dragging does not resume until the
                // next ACTION_DOWN sets DRAG again.
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    isClick = false;
                    break;
            }
            setTransform(matrix);
            invalidate();

            return retValue;
        }

        /**
         * Sets zoom mode when a pinch starts and applies each step's scale factor around the
         * fingers' focus point, so zoom accumulates in saveScale across events.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            @Override
            public boolean onScaleBegin(final ScaleGestureDetector detector) {
                mode = ZOOM;
                return true;
            }

            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                applyScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        }

    }

}
