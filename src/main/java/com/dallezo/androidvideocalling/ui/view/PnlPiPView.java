package com.dallezo.androidvideocalling.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.VelocityTrackerCompat;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.ui.activity.CallActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draggable picture-in-picture panel. It stays inside its parent, and a fast fling while touching
 * a parent edge is reported to CallActivity.
 */
public class PnlPiPView extends FrameLayout {
    private static final Logger LOG = LoggerFactory.getLogger(PnlPiPView.class);
    private final float VELOCITY_THRESHOLD = 1200;
    private final float VIEW_MOVE_THRESHOLD = 10;

    private float defaultMargin;

    // keep positions of the view on canvas, necessary for ACTION_UP calculations
    private int moveToX = 0, moveToY = 0;
    // cache width and height
    private int mWidth = 0, mHeight = 0;
    /**
     * Zero until the first measure. setToDefaultPosition does nothing while any of these sizes is
     * zero.
     */
    private int mParentWidth, mParentHeight;

    // to keep track of velocity
    private VelocityTracker mVelocityTracker = null;

    private boolean isMoving;
    private boolean mIsOnClick;
    // ACTION_DOWN coordinates - used to decide if it is a click or a drag
    private float mDownX, mDownY;
    // use these to adjust the view position on touch events
    private float mPosX, mPosY;

    public PnlPiPView(Context context) {
        super(context);
        init();
    }

    public PnlPiPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PnlPiPView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        defaultMargin = getResources().getDimensionPixelSize(R.dimen.pip_view_default_margin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LOG.debug("onMeasure()");
        updateDimensions();
    }

    /**
     * Saves width and height of this view and its parent, and moves the view
     * to its default position when they change
     */
    public void updateDimensions() {
        LOG.debug("updateDimensions()");
        int newHeight = getMeasuredHeight();
        int newWidth = getMeasuredWidth();
        // Assumes the parent is a View that was already measured. Any size change, such as a
        // rotation, resets the panel to its default position.
        int newParentHeight = ((View) getParent()).getMeasuredHeight();
        int newParentWidth = ((View) getParent()).getMeasuredWidth();

        if (newWidth != mWidth || newHeight != mHeight || newParentWidth != mParentWidth ||
            newParentHeight != mParentHeight) {
            mWidth = newWidth;
            mHeight = newHeight;
            mParentWidth = newParentWidth;
            mParentHeight = newParentHeight;

            LOG.debug("Parent width/height: " + mParentWidth + " / " + mParentHeight);
            LOG.debug("PnlPiPView width/height: " + mWidth + " / " + mHeight);

            setToDefaultPosition();
        }
    }

    /**
     * Sets the view to its default position on the canvas
     */
    public void setToDefaultPosition() {
        // if view has not been measured, skip
        if (mWidth == 0 || mHeight == 0 || mParentWidth == 0 || mParentHeight == 0) {
            return;
        }

        LOG.debug("setToDefaultPosition()");
        // Bottom-right corner, above the bottom panel. For example, parent 1080x1920, view
        // 300x400, margin 16 and bottom height 100 give x = 764 and y = 1404.
        final float y = mParentHeight - mHeight - defaultMargin - getResources().
            getDimension(R.dimen.pnl_bottom_height);
        final float x = mParentWidth - mWidth - defaultMargin;

        if (getX() == x && getY() == y) {
            // no need to move
            return;
        }

        // post to the UI thread to make the change later
        post(new Runnable() {
            @Override
            public void run() {
                // Checked again because another post, or a drag, may have moved the view before
                // this runs.
                if (getX() == x && getY() == y) {
                    // no need to move
                    return;
                }

                // Skipped when the parent is too small to hold the view at that spot, so the view
                // never lands outside its parent.
                if (x >= 0 && x <= mParentWidth - mWidth && y >= 0 && y <= mParentHeight - mHeight) {
                    LOG.debug("Moving to x/y: " + x + " / " + y);
                    setX(x);
                    setY(y);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The raw action is not masked, so secondary pointer events fall to default and are not
        // consumed.
        int action = event.getAction();
        int index = event.getActionIndex();
        final int pointerId = event.getPointerId(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if(mVelocityTracker == null) {
                    // Retrieve a new VelocityTracker object to watch the velocity of a motion.
                    mVelocityTracker = VelocityTracker.obtain();
                }
                else {
                    // Reset the velocity tracker back to its initial state.
                    mVelocityTracker.clear();
                }
                // Add a user's movement to the tracker.
                mVelocityTracker.addMovement(event);

                mDownX = event.getX();
                mDownY = event.getY();
                mIsOnClick = true;

                // Offset between the view origin and the finger. For example, view x = 100 and raw
                // x = 150 give -50, so a finger at 400 moves the view to 350.
                mPosX = getX() - event.getRawX();
                mPosY = getY() - event.getRawY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // only if moving vertically or horizontally by VIEW_MOVE_THRESHOLD pixels,
                // consider it a move
                if (isMoving || (Math.abs(mDownX - event.getX()) > VIEW_MOVE_THRESHOLD ||
                    Math.abs(mDownY - event.getY()) > VIEW_MOVE_THRESHOLD)) {

                    isMoving = true;

                    mVelocityTracker.addMovement(event);

                    mIsOnClick = false;

                    // Clamped to 0..(parent - view) on each axis, so the view never leaves its
                    // parent.
                    moveToX = (int) (event.getRawX() + mPosX);
                    if (moveToX > (mParentWidth - mWidth)) {
                        moveToX = mParentWidth - mWidth;
                    } else if (moveToX < 0) {
                        moveToX = 0;
                    }

                    moveToY = (int) (event.getRawY() + mPosY);
                    if (moveToY > (mParentHeight - mHeight)) {
                        moveToY = mParentHeight - mHeight;
                    } else if (moveToY < 0) {
                        moveToY = 0;
                    }

                    setX(moveToX);
                    setY(moveToY);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                isMoving = false;

                // Still true only if the finger never moved more than VIEW_MOVE_THRESHOLD on
                // either axis.
                if (mIsOnClick) {
                    LOG.debug("onClick()");
                    // send a click event
                    performClick();
                }

                mVelocityTracker.addMovement(event);

                // only handle it if the view is in the edge
                if (moveToX == 0 || moveToX == (mParentWidth - mWidth) || moveToY == 0 || moveToY == (mParentHeight - mHeight)) {
                    // when you want to determine the velocity, call computeCurrentVelocity(units) to initialize the velocity measurement for a particular pointer ID,
                    // using units = 1000 to get pixels per second
                    mVelocityTracker.computeCurrentVelocity(1000);
                    // velocityX, velocityY tells you the direction and speed.
                    float velocityX = VelocityTrackerCompat.getXVelocity(mVelocityTracker, pointerId);
                    float velocityY = VelocityTrackerCompat.getYVelocity(mVelocityTracker, pointerId);
                    LOG.debug("Velocity x/y: " + velocityX + " / " + velocityY);
                    // 1200 pixels per second on either axis counts as a fling. It is forwarded
                    // only when hosted directly in a CallActivity.
                    if ((Math.abs(velocityX) > VELOCITY_THRESHOLD || Math.abs(velocityY) > VELOCITY_THRESHOLD) && getContext() instanceof CallActivity) {
                        ((CallActivity) getContext()).onPipFling();
                    }
                }

                // recycle the VelocityTracker object
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                isMoving = false;
                mIsOnClick = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            }

            default:
                return false;
        }

        return true;
    }

    public float getDefaultMargin() {
        return defaultMargin;
    }
}
