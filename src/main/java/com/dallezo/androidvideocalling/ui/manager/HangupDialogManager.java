package com.dallezo.androidvideocalling.ui.manager;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.androidvideocalling.ui.fragment.TerminateCallDialogFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog manager to handle display of a confirmation hangup dialog.
 */
public class HangupDialogManager implements TerminateCallDialogFragment.DialogListener
{
    private static final Logger LOG = LoggerFactory.getLogger(HangupDialogManager.class);

    /** Currently attached activity. */
    private Activity act;

    /** Address of a call waiting to be started; the hangup dialog is shown while it is non null. */
    private String callAddressStartPending = null;

    /**
     * A null address keeps the one stored earlier, so a pending address set before the activity
     * was recreated still brings the hangup dialog back on the new activity.
     */
    public void attachActivity(FragmentActivity act,
                               String            callAddressStartPending) throws IllegalControllerStateException
    {
        LOG.trace("attachActivity()");

        if (callAddressStartPending != null)
        {
            this.callAddressStartPending = callAddressStartPending;
        }

        if (this.callAddressStartPending != null)
        {
            // The dialog is shown on the activity passed in, before the field is updated, and
            // again on every attach while an address is pending.
            showHangupDialog(act);
        }

        this.act = act;
    }

    public void detachActivity()
    {
        LOG.trace("detachActivity()");
    }

    // ------- Hang-up call dialog --------------------------------------------------------------------

    public void setCallAddressStartPending(String callAddressStartPending)
    {
        this.callAddressStartPending = callAddressStartPending;
    }

    public String getCallAddressStartPending()
    {
        return callAddressStartPending;
    }

    /**
     * Show dialog which asks user whenever he really want to terminate call.
     */
    public void showHangupDialog(FragmentActivity activity)
    {
        LOG.trace("showHangupDialog()");

        TerminateCallDialogFragment dlg = new TerminateCallDialogFragment();
        dlg.setListener(this);
        dlg.show(activity.getSupportFragmentManager(), "TerminateDialog");
    }

    /*
     * TerminateCallDialogFragment.DialogListener
     */

    @Override
    public void onDialogPositiveClick(DialogFragment dialog)
    {
        LOG.info("Hangup call dialog. Positive click");

        // Only the current call is hung up here; the pending address is kept.
        VideoCallingService.getCallController().hangup();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog)
    {
        LOG.info("Hangup call dialog. Negative click");

        // don't start a new pending call
        callAddressStartPending = null;
    }
}
