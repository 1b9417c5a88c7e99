/*
 * Asks the user to confirm ending a call with a two-button AlertDialog built in onCreateDialog.
 * Clicks are reported to a DialogListener set through setListener, and confirming also tells the
 * hosting CallActivity to end the call; the attach and detach hooks only log.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.ui.activity.CallActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminateCallDialogFragment extends DialogFragment {

  private static final Logger LOG = LoggerFactory.getLogger(TerminateCallDialogFragment.class);

  public static final String DIALOG_TAG = "TerminateDialog";

  /**
   * Set only through setListener and never saved in the arguments; the host sets it again on a
   * dialog recreated by the system.
   */
  private DialogListener dialogListener;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LOG.trace("onCreateDialog()");
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(R.string.call_dialog_terminate_text)
        .setPositiveButton(R.string.call_dialog_terminate_btn_terminate_text,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                LOG.info("☝ terminate call dialog TERMINATE clicked");
                // Both the listener notification and onTerminateCallClicked run only when a
                // listener is set; with none, the button just closes the dialog. The cast requires
                // the host to be a CallActivity, otherwise it throws ClassCastException.
                if (dialogListener != null) {
                  dialogListener.onDialogPositiveClick(TerminateCallDialogFragment.this);
                  ((CallActivity) getActivity()).onTerminateCallClicked();
                }
              }
            })
        .setNegativeButton(R.string.call_dialog_terminate_btn_cancel_text,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                LOG.info("☝ terminate call dialog CANCEL clicked");
                if (dialogListener != null) {
                  dialogListener.onDialogNegativeClick(TerminateCallDialogFragment.this);
                }
                // Runs whether or not a listener is set; cancel, unlike a plain dismiss, also
                // makes DialogFragment's onCancel run.
                dialog.cancel();
              }
            });
    return builder.create();
  }

  /**
   * Replaces any earlier listener; passing null turns off both click callbacks, including the
   * CallActivity call on confirm.
   */
  public void setListener(DialogListener posListener) {
    dialogListener = posListener;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    LOG.info("✔ attached: " + getClass().getSimpleName());
  }

  @Override
  public void onDetach() {
    super.onDetach();
    LOG.info("✖ detached: " + getClass().getSimpleName());
  }

  public interface DialogListener {

    void onDialogPositiveClick(DialogFragment dialog);

    void onDialogNegativeClick(DialogFragment dialog);
  }
}
