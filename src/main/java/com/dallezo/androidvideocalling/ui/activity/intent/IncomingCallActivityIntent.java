/*
 * Moves incoming-call data between Intent extras and fields. The Intent constructor reads
 * whichever extras are present. invoke writes the fields back under the same keys into a new
 * Intent for IncomingCallActivity and starts it, so a value survives a round trip. The no-argument
 * constructor plus setters builds the same data from scratch before invoke.
 */
package com.dallezo.androidvideocalling.ui.activity.intent;

import android.content.ContextWrapper;
import android.content.Intent;

import com.dallezo.androidvideocalling.ui.activity.IncomingCallActivity;

/**
 * This class is proxy from {@link Intent} of {@link IncomingCallActivity} to concrete data-holder object.
 * <p>
 */

public class IncomingCallActivityIntent implements ActivityIntent
{
    public static final String EXTRA_REMOTE_DISPLAY_NAME = "EXTRA_REMOTE_DISPLAY_NAME";
    public static final String EXTRA_REMOTE_URL = "EXTRA_REMOTE_URL";
    public static final String EXTRA_IS_AUDIO_ONLY = "EXTRA_IS_AUDIO_ONLY";
    /**
     * Used both as the field's starting value and as the fallback when the extra is read.
     */
    public static final boolean DEFAULT_IS_AUDIO_ONLY = false;

    private String remoteDisplayName = null;
    private String remoteURL = null;
    private boolean isAudioOnly = DEFAULT_IS_AUDIO_ONLY;

    public IncomingCallActivityIntent()
    {
    }

    /**
     * This class is proxy from {@link Intent} of {@link IncomingCallActivity} to concrete data-holder object.
     *
     * @param intent    is the source of data for initialization.
     */
    public IncomingCallActivityIntent(Intent intent)
    {
        // A null Intent leaves all three fields at their defaults: both strings null and
        // audio-only false.
        if (intent != null)
        {
            if (intent.hasExtra(EXTRA_REMOTE_DISPLAY_NAME))
            {
                remoteDisplayName = intent.getStringExtra(EXTRA_REMOTE_DISPLAY_NAME);
            }
            if (intent.hasExtra(EXTRA_REMOTE_URL))
            {
                remoteURL = intent.getStringExtra(EXTRA_REMOTE_URL);
            }
            if (intent.hasExtra(EXTRA_IS_AUDIO_ONLY))
            {
                // The key is already known to exist here, so the default only comes into play if
                // the stored value cannot be read as a boolean.
                isAudioOnly = intent.getBooleanExtra(EXTRA_IS_AUDIO_ONLY, DEFAULT_IS_AUDIO_ONLY);
            }
        }
    }

    @Override
    public void invoke(ContextWrapper contextWrapper)
    {
        // Uses the application context, and FLAG_ACTIVITY_NEW_TASK lets startActivity run from a
        // context that is not an Activity.
        Intent intent = new Intent(contextWrapper.getApplicationContext(), IncomingCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_FROM_BACKGROUND);
        // Null strings are left out, so on the receiving side hasExtra is false and the
        // constructor keeps the field null.
        if (remoteDisplayName != null)
        {
            intent.putExtra(EXTRA_REMOTE_DISPLAY_NAME, remoteDisplayName);
        }
        if (remoteURL != null)
        {
            intent.putExtra(EXTRA_REMOTE_URL, remoteURL);
        }

        // Always written, so the receiving constructor always finds this key.
        intent.putExtra(EXTRA_IS_AUDIO_ONLY, isAudioOnly);
        contextWrapper.startActivity(intent);
    }

    public String getRemoteDisplayName()
    {
        return remoteDisplayName;
    }

    public void setRemoteDisplayName(String remoteDisplayName)
    {
        this.remoteDisplayName = remoteDisplayName;
    }

    public String getRemoteURL()
    {
        return remoteURL;
    }

    public void setRemoteURL(String remoteURL)
    {
        this.remoteURL = remoteURL;
    }

    public boolean isAudioOnly()
    {
        return isAudioOnly;
    }

    public void setAudioOnly(boolean audioOnly)
    {
        isAudioOnly = audioOnly;
    }
}
