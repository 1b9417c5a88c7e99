/*
 * Turns taps on a twelve-key phone-style pad plus a close button into integer codes for one
 * listener. init inflates the layout into this view and makes this view the click listener of
 * every button. onClick maps the clicked view's id to a code: digits map to their own value, star
 * to 10, sharp to 11 and close to -2. onClick calls the listener directly, so one must be set with
 * setOnKeyboardClickListener before the first tap.
 */
package com.dallezo.androidvideocalling.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dallezo.androidvideocalling.R;

public class KeyboardView extends FrameLayout implements View.OnClickListener {
    public interface OnKeyboardClickListener {
        void onKeyboardButton(int buttonValue);
        void onKeyboardClose();
    }

    private OnKeyboardClickListener callbacks;

    public KeyboardView(Context context) {
        super(context);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // attachToRoot is true, so the inflated views become children of this FrameLayout and the
        // returned view is this view itself; the lookups below search that tree.
        View parent = LayoutInflater.from(getContext()).inflate(R.layout.sample_keyboard, this, true);
        parent.findViewById(R.id.btn_keyboard_one).setOnClickListener(this);
        parent.findViewById(R.id.btn_keyboard_two).setOnClickListener(this);
        parent.findViewById(R.id.btn_keyboard_three).setOnClickListener(this);
        parent.findViewById(R.id.btn_keyboard_four).setOnClickListener(this);
        parent.findViewById(R.id.btn_keyboard_five).setOnClickListener(this);
        parent.findViewById(R.id.btn_keyboard_six).setOnClickListener(this);
        parent.findViewById(R.id.btn_keyboard_seven).setOnClickListener(this);
        parent.findViewById(R.id.btn_keyboard_eight).setOnClickListener(this);
        parent.findViewById(R.id.btn_keyboard_nine).setOnClickListener(this);
        parent.findViewById(R.id.btn_keyboard_zero).setOnClickListener(this);
        parent.findViewById(R.id.btn_keyboard_star).setOnClickListener(this);
        parent.findViewById(R.id.btn_keyboard_sharp).setOnClickListener(this);
        parent.findViewById(R.id.ivClose).setOnClickListener(this);
    }

    /**
     * Replaces any earlier listener; a single listener receives every tap.
     */
    public void setOnKeyboardClickListener(OnKeyboardClickListener callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View v) {
        // -1 marks an id that no branch matched; such a click notifies nobody.
        int buttonValue = -1;
        int id = v.getId();
        if (id == R.id.btn_keyboard_one) {
            buttonValue = 1;
        } else if (id == R.id.btn_keyboard_two) {
            buttonValue = 2;
        } else if (id == R.id.btn_keyboard_three) {
            buttonValue = 3;
        } else if (id == R.id.btn_keyboard_four) {
            buttonValue = 4;
        } else if (id == R.id.btn_keyboard_five) {
            buttonValue = 5;
        } else if (id == R.id.btn_keyboard_six) {
            buttonValue = 6;
        } else if (id == R.id.btn_keyboard_seven) {
            buttonValue = 7;
        } else if (id == R.id.btn_keyboard_eight) {
            buttonValue = 8;
        } else if (id == R.id.btn_keyboard_nine) {
            buttonValue = 9;
        } else if (id == R.id.btn_keyboard_zero) {
            buttonValue = 0;
        } else if (id == R.id.btn_keyboard_star) {
            // Star and sharp get 10 and 11, just past the digits 0 to 9, so every key code is
            // non-negative.
            buttonValue = 10;
        } else if (id == R.id.btn_keyboard_sharp) {
            buttonValue = 11;
        } else if (id == R.id.ivClose) {
            buttonValue = -2;
        }

        // The close button's -2 also passes this test, so a close tap first reaches
        // onKeyboardButton(-2) and then onKeyboardClose below.
        if (buttonValue != -1) {
            callbacks.onKeyboardButton(buttonValue);
        }

        if (buttonValue == -2) {
            callbacks.onKeyboardClose();
        }
    }
}
