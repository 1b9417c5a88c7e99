/*
 * Compound view that switches between a progress indicator and a coloured status message; each
 * show method makes exactly one of the two visible.
 */
package com.dallezo.androidvideocalling.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallezo.androidvideocalling.R;

public class ProgressViewWithText extends RelativeLayout {
    private View progressView;
    private TextView messageView;

    public ProgressViewWithText(Context context) {
        super(context);
        init();
    }

    public ProgressViewWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressViewWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without a parent and then added as this layout's child.
        View parent = inflate(getContext(), R.layout.view_progress_with_text, null);
        progressView = parent.findViewById(R.id.progress);
        messageView = (TextView) parent.findViewById(R.id.message);
        addView(parent);
    }

    public void showProgress() {
        messageView.setText("");
        progressView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the message's space in the layout.
        messageView.setVisibility(View.INVISIBLE);
    }

    public void showSuccessMessage(String message) {
        messageView.setText(message);
        // The colour is set on every call because the same text view shows both success messages
        // in green and error messages in red.
        messageView.setTextColor(getResources().getColor(R.color.green));
        messageView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
    }

    public void showErrorMessage(String message) {
        messageView.setText(message);
        messageView.setTextColor(getResources().getColor(R.color.red));
        messageView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
    }
}
