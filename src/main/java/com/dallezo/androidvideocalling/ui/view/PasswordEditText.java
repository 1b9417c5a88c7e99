/*
 * Password field that masks its text and, while focused and empty, shows a tappable icon at the
 * right edge that toggles between masked and plain text. Three listeners registered in init drive
 * the state: focus changes reset it, clearing the text brings the icon back, and a touch release
 * over the icon toggles it. Every change goes through applyViewType, which sets the transformation
 * method and right drawable together and records the state in viewType, the field the touch
 * handler reads.
 */
package com.dallezo.androidvideocalling.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.dallezo.androidvideocalling.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordEditText extends AppCompatEditText {
    private static final Logger LOG = LoggerFactory.getLogger(PasswordEditText.class);

    public enum ViewType {
        PASSWORD_VISIBLE, // password in plain text with "visible" icon
        PASSWORD_HIDDEN, // password hidden with "hidden" icon
        PASSWORD_HIDDEN_NO_ICON // password hidden with no icon
    }

    /**
     * Mirrors the last state passed to applyViewType; the touch handler uses it to know whether an
     * icon is present and which way to toggle.
     */
    private ViewType viewType = ViewType.PASSWORD_HIDDEN_NO_ICON;

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Same rule as the focus listener below: an unfocused field or non-empty text shows no
        // icon, and a focused, empty field shows the hidden icon.
        if (!hasFocus()) { // has no focus
            applyViewType(ViewType.PASSWORD_HIDDEN_NO_ICON);
        } else { // has focus
            if (getText().length() > 0) { // password is not empty
                applyViewType(ViewType.PASSWORD_HIDDEN_NO_ICON);
            } else { // password is empty
                applyViewType(ViewType.PASSWORD_HIDDEN);
            }
        }

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (viewType != ViewType.PASSWORD_HIDDEN_NO_ICON) { // icon is shown
                        // Index 2 is the right-hand drawable, which applyViewType sets for both
                        // icon states, so it is present whenever this branch runs.
                        float iconWidth = getCompoundDrawables()[2].getBounds().width();
                        // The hit area is a strip as wide as the icon just inside the right
                        // padding; for a 400 px wide field with 16 px padding and a 48 px icon,
                        // releases at x of 336 or more count.
                        if (event.getX() >= getWidth() - getPaddingRight() - iconWidth) {
                            LOG.debug("show/hide password icon clicked");
                            if (viewType == ViewType.PASSWORD_VISIBLE) {
                                applyViewType(ViewType.PASSWORD_HIDDEN);
                            } else if (viewType == ViewType.PASSWORD_HIDDEN) {
                                applyViewType(ViewType.PASSWORD_VISIBLE);
                            }
                        }
                    }
                }

                // Returning false lets the normal EditText touch handling, such as cursor
                // placement and focus, still run after the toggle.
                return false;
            }
        });

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before != 0 means characters were removed, so this fires only when the last text
                // was just deleted, not on an already empty field; typing into an empty field
                // leaves the state unchanged here.
                if (s.length() == 0 && before != 0 && hasFocus()) { // password cleared, has focus
                    applyViewType(ViewType.PASSWORD_HIDDEN);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LOG.debug("onFocusChange() hasFocus=" + hasFocus);
                if (!hasFocus) { // does not have focus
                    applyViewType(ViewType.PASSWORD_HIDDEN_NO_ICON);
                } else { // has focus
                    if (getText().length() > 0) { // password is not empty
                        applyViewType(ViewType.PASSWORD_HIDDEN_NO_ICON);
                    } else { // password is empty
                        applyViewType(ViewType.PASSWORD_HIDDEN);
                    }
                }
            }
        });
    }

    public void applyViewType(ViewType viewType) {
        LOG.debug("applyViewType() viewType=" + viewType);

        switch (viewType) {
            case PASSWORD_VISIBLE:
                // A null transformation method shows the raw characters.
                setTransformationMethod(null);
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_visible, 0);
                break;

            case PASSWORD_HIDDEN:
                setTransformationMethod(PasswordTransformationMethod.getInstance());
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_hidden, 0);
                break;

            case PASSWORD_HIDDEN_NO_ICON:
                setTransformationMethod(PasswordTransformationMethod.getInstance());
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }

        // Recorded after the view is updated, so viewType matches what is on screen when the touch
        // handler reads it.
        this.viewType = viewType;
    }
}
