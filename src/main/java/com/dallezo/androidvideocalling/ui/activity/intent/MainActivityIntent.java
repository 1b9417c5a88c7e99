package com.dallezo.androidvideocalling.ui.activity.intent;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import com.dallezo.androidvideocalling.ui.activity.MainActivity;

/**
 * This class is proxy from {@link Intent} of {@link MainActivity} to concrete data-holder object.
 * <p>
 */

public class MainActivityIntent implements ActivityIntent
{
    public static final String EXTRA_START_NEW_CALL_ADDRESS = "EXTRA_START_NEW_CALL_ADDRESS";
    public static final String EXTRA_IS_CALL_FINISHED_FAILURE = "EXTRA_IS_CALL_FINISHED_FAILURE";
    public static final String EXTRA_RESULT_MESSAGE = "EXTRA_RESULT_MESSAGE";


    private String newCallAddress = null;
    private boolean isCallFinishedFailure = false;
    private String action = null;
    private Uri viewUri = null;
    private boolean fromShareScreen = false;

    private Intent intent;

    /**
     * Starts equal to NO_MESSAGE.
     */
    private int msg = -1;

    public MainActivityIntent()
    {
    }

    /**
     * This class is proxy from {@link Intent} of {@link MainActivity} to concrete data-holder object.
     * <p>
     * There is a check of FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY flag and for ACTION_VIEW of data within out of history
     *
     * @param intent    is the source of data for initialization.
     */
    public MainActivityIntent(Intent intent)
    {
        if (intent != null)
        {
            // A launch from recents redelivers the old intent. View data and a call address are
            // then skipped, so a past link or call is not acted on again.
            boolean fromHistory = ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);

            //got action and data if any
            this.action = intent.getAction();
            if (this.isViewAction() && !fromHistory)
            {
                this.viewUri = intent.getData();
                // This clears the caller's own intent, so a second read of the same intent no
                // longer sees the URI.
                intent.setData(null);
            }

            // got and then reset intent on a newCallAddress
            if (intent.hasExtra(EXTRA_START_NEW_CALL_ADDRESS) && !fromHistory)
            {
                this.newCallAddress = intent.getStringExtra(EXTRA_START_NEW_CALL_ADDRESS);
                // Removed from the caller's intent so the same call address is not read twice.
                intent.removeExtra(EXTRA_START_NEW_CALL_ADDRESS);
            }

            //got and then reset intent on a call finish state
            if (intent.hasExtra(EXTRA_IS_CALL_FINISHED_FAILURE))
            {
                // The default of true is reached only when the extra exists but is not a boolean.
                this.isCallFinishedFailure = intent
                        .getBooleanExtra(EXTRA_IS_CALL_FINISHED_FAILURE,
                                true);
                intent.removeExtra(EXTRA_IS_CALL_FINISHED_FAILURE);
            }

            //got and then reset intent for result msg
            if (intent.hasExtra(EXTRA_RESULT_MESSAGE))
            {
                this.msg = intent
                        .getIntExtra(EXTRA_RESULT_MESSAGE, NO_MESSAGE);
                // Removed so a later read of the same intent falls back to NO_MESSAGE.
                intent.removeExtra(EXTRA_RESULT_MESSAGE);
            }
        }
    }

    @Override
    public void invoke(ContextWrapper contextWrapper)
    {
        // This only builds the intent and keeps it for getResultIntent; nothing is started here.
        intent = new Intent(contextWrapper.getApplicationContext(), MainActivity.class);
        intent.addFlags(
                 Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_FROM_BACKGROUND);


        if (isCallFinishedFailure)
        {
            intent.putExtra(EXTRA_IS_CALL_FINISHED_FAILURE, true);
            // With SINGLE_TOP, an instance already on top receives this intent instead of a new
            // one being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (newCallAddress != null)
        {
            intent.putExtra(EXTRA_START_NEW_CALL_ADDRESS, newCallAddress);
        }

        // Always written, as NO_MESSAGE (-1) unless setResultMessage was called.
        intent.putExtra(EXTRA_RESULT_MESSAGE, msg);
    }

    public String getNewCallAddress()
    {
        return newCallAddress;
    }

    public void setNewCallAddress(String newCallAddress)
    {
        this.newCallAddress = newCallAddress;
    }

    public boolean isCallFinishedFailure()
    {
        return isCallFinishedFailure;
    }

    public void setCallFinishedFailure(boolean callFinishedFailure)
    {
        this.isCallFinishedFailure = callFinishedFailure;
    }

    public boolean isViewAction()
    {
        return (Intent.ACTION_VIEW.equals(this.action));
    }

    public Uri getViewUri()
    {
        return viewUri;
    }

    public static final int NO_MESSAGE = -1;

    public void setResultMessage(int msg)
    {
        this.msg = msg;
    }
    public int getResultMsg()
    {
        return msg;
    }

    /**
     * Returns an empty Intent until invoke has run.
     */
    public Intent getResultIntent()
    {
        if (this.intent!=null)
        {
            return this.intent;
        }
        return new Intent();
    }

}
