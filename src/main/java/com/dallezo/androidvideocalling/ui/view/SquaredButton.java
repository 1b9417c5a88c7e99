/*
 * A button that measures itself as a square whose side is the smaller of the offered width and
 * height. onMeasure compares the two sizes, with the height scaled by a fixed factor of 1, and
 * passes both to the base class as exact sizes, so width and height always come out equal.
 */
package com.dallezo.androidvideocalling.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class SquaredButton extends AppCompatButton {

    private final double scale = 1d;

    public SquaredButton(Context context) {
        super(context);
    }

    public SquaredButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);

        // With scale 1 this is the offered height, rounded; e.g. offered 300 by 200 shrinks the
        // width to 200, while 150 by 400 sets the height to 150.
        int heightSize = (int)(heightMeasureSize * scale + 0.5);
        if (widthMeasureSize > heightSize) {
            widthMeasureSize = heightSize;
        }
        else {
            heightMeasureSize = (int)(widthMeasureSize / scale + 0.5);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightMeasureSize, MeasureSpec.EXACTLY));
    }
}
