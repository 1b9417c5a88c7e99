/*
 * Shows a non-cancelable dialog asking whether to send crash data, with an email field prefilled
 * from a cached value. Send and always-send proceed only when the trimmed email matches the
 * platform email pattern. A valid email is cached through the feedback helper; an invalid one
 * shows an inline error that clears on the next edit. The chosen action is reported to the
 * listener together with the dialog, and nothing here closes the dialog.
 */
package com.dallezo.androidvideocalling.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.logic.feedbackreporting.AzureFeedbackHelper;

/**
 * Dialogs for asking user about crash data sending
 */
public class CrashSendDialog {
    /**
     * When null, every button tap is ignored.
     */
    private CrashDialogCallbacks listener = null;
    private View sendButton;
    private View alwaysSendButton;
    private EditText emailEditText;
    private TextView emailErrorTextView;

    /**
     * Each callback receives the dialog so the implementer can close it.
     */
    public interface CrashDialogCallbacks {
        void onSend(AlertDialog dialog);

        void onAlwaysSend(AlertDialog dialog);

        void onDismiss(AlertDialog dialog);
    }

    public CrashSendDialog(CrashDialogCallbacks listener) {
        this.listener = listener;
    }

    public void show(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.view_send_crash_data_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Back and outside taps cannot close the dialog, so only the three buttons act.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                int id = v.getId();
                if (id == R.id.send_btn) {
                    if (isEmailValid(v.getContext())) {
                        listener.onSend(dialog);
                    }
                } else if (id == R.id.always_send_btn) {
                    if (isEmailValid(v.getContext())) {
                        listener.onAlwaysSend(dialog);
                    }
                } else if (id == R.id.dismiss_btn) {
                    // Dismiss skips email validation.
                    listener.onDismiss(dialog);
                }
            }
        };

        sendButton = dialogView.findViewById(R.id.send_btn);
        sendButton.setOnClickListener(buttonOnClickListener);
        alwaysSendButton = dialogView.findViewById(R.id.always_send_btn);
        alwaysSendButton.setOnClickListener(buttonOnClickListener);
        dialogView.findViewById(R.id.dismiss_btn).setOnClickListener(buttonOnClickListener);

        emailEditText = (EditText) dialogView.findViewById(R.id.edittext_email);
        emailErrorTextView = (TextView) dialogView.findViewById(R.id.textview_email_error);
        // The watcher is added after the prefill, so setting this text does not trigger
        // clearEmailError.
        emailEditText.setText(AzureFeedbackHelper.getEmailCached(context));
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearEmailError();
            }
        });
        dialog.show();
    }

    /**
     * Has a side effect beyond the check: a valid email is written to the cache before true is
     * returned.
     */
    private boolean isEmailValid(Context context) {
        String email = getEmail();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            setEmailError();
            return false;
        }
        AzureFeedbackHelper.cacheEmail(context, email);
        return true;
    }

    private String getEmail() {
        // Trimming lets surrounding spaces pass the match, and the trimmed value is what gets
        // cached.
        return emailEditText.getText().toString().trim();
    }

    private void setEmailError() {
        // Returns early when the error is already shown, so repeated invalid taps do not reapply
        // the background and text.
        if(emailErrorTextView.getVisibility() == View.VISIBLE) {
            return;
        }
        Context context = emailErrorTextView.getContext();
        emailEditText.setBackground(context.getResources().getDrawable(R.drawable.red_rect, null));
        emailErrorTextView.setText(R.string.feedback_email_not_valid_message);
        emailErrorTextView.setVisibility(View.VISIBLE);
    }

    private void clearEmailError() {
        // Runs on every edit and returns at once while the error view is GONE.
        if(emailErrorTextView.getVisibility() == View.GONE) {
            return;
        }
        Context context = emailErrorTextView.getContext();
        emailEditText.setBackground(context.getResources()
                .getDrawable(R.drawable.edittext_background, null));
        emailErrorTextView.setText("");
        emailErrorTextView.setVisibility(View.GONE);
    }
}
