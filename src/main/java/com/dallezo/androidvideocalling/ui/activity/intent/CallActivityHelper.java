/*
 * Carries call data to CallActivity through Intent extras. IntentBuilder collects values through
 * chained setters, and its build method writes them into an explicit Intent aimed at CallActivity.
 * The static has/get pairs read the same extras back on the receiving side. The extra keys are
 * private, so these readers only match intents whose extras were written under the same key
 * strings, such as those from build.
 */
package com.dallezo.androidvideocalling.ui.activity.intent;

import android.content.Context;
import android.content.Intent;

import com.dallezo.androidvideocalling.ui.activity.CallActivity;

public class CallActivityHelper
{
    /**
     * Public so senders and CallActivity can share it; build sets it as the Intent action only
     * when it is passed to setAction.
     */
    public static final String ACTION_SHOW_INCOMING_CALL_DIALOG = "ACTION_SHOW_INCOMING_CALL_DIALOG";
    private static final String EXTRA_START_NEW_CALL_ADDRESS = "EXTRA_START_NEW_CALL_ADDRESS";
    private static final String EXTRA_CALL_DISPLAY_NAME = "EXTRA_CALL_DISPLAY_NAME";
    private static final String EXTRA_OUTGOING_PRESENTATION_REJECTED_BY_ME = "EXTRA_OUTGOING_PRESENTATION_REJECTED_BY_ME";
    private static final String EXTRA_INCOMING_CALL_REMOTE_DISPLAY_NAME = "EXTRA_INCOMING_CALL_REMOTE_DISPLAY_NAME";
    private static final String EXTRA_INCOMING_CALL_REMOTE_URL = "EXTRA_INCOMING_CALL_REMOTE_URL";
    private static final String EXTRA_INCOMING_CALL_IS_AUDIO_ONLY = "EXTRA_INCOMING_CALL_IS_AUDIO_ONLY";

    /**
     * For the string extras, build skips null values, so a false result here means the value was
     * never set rather than set to null.
     */
    public static boolean hasCallAddressExtra(Intent intent)
    {
        return intent.hasExtra(EXTRA_START_NEW_CALL_ADDRESS);
    }

    public static String getCallAddress(Intent intent)
    {
        return intent.getStringExtra(EXTRA_START_NEW_CALL_ADDRESS);
    }

    public static boolean hasCallDisplayNameExtra(Intent intent)
    {
        return intent.hasExtra(EXTRA_CALL_DISPLAY_NAME);
    }

    public static String getCallDisplayName(Intent intent)
    {
        return intent.getStringExtra(EXTRA_CALL_DISPLAY_NAME);
    }

    /**
     * Always true for an Intent made by build, because build writes this boolean whether or not it
     * was set.
     */
    public static boolean hasIsPresentationRejectedExtra(Intent intent)
    {
        return intent.hasExtra(EXTRA_OUTGOING_PRESENTATION_REJECTED_BY_ME);
    }

    /**
     * Returns false when the extra is absent, so "not rejected" and "missing" read the same; use
     * the has method to tell them apart.
     */
    public static boolean getIsPresentationRejected(Intent intent)
    {
        return intent.getBooleanExtra(EXTRA_OUTGOING_PRESENTATION_REJECTED_BY_ME, false);
    }

    public static boolean hasExtraIncomingCallRemoteDisplayName(Intent intent)
    {
        return intent.hasExtra(EXTRA_INCOMING_CALL_REMOTE_DISPLAY_NAME);
    }

    public static String getExtraIncomingCallRemoteDisplayName(Intent intent)
    {
        return intent.getStringExtra(EXTRA_INCOMING_CALL_REMOTE_DISPLAY_NAME);
    }

    public static boolean hasExtraIncomingCallRemoteUrl(Intent intent)
    {
        return intent.hasExtra(EXTRA_INCOMING_CALL_REMOTE_URL);
    }

    public static String getExtraIncomingCallRemoteUrl(Intent intent)
    {
        return intent.getStringExtra(EXTRA_INCOMING_CALL_REMOTE_URL);
    }

    /**
     * Like the presentation flag, build always writes this key, so on a built Intent this is true
     * even when audio-only was never set.
     */
    public static boolean hasExtraIncomingCallIsAudioOnly(Intent intent)
    {
        return intent.hasExtra(EXTRA_INCOMING_CALL_IS_AUDIO_ONLY);
    }

    public static boolean getExtraIncomingCallIsAudioOnly(Intent intent)
    {
        return intent.getBooleanExtra(EXTRA_INCOMING_CALL_IS_AUDIO_ONLY, false);
    }

    /**
     * Builder for CallActivity intents; each setter returns the builder for chaining, and nothing
     * is validated. build reads the fields without changing them, so the same builder can produce
     * several intents.
     */
    public static class IntentBuilder
    {
        private String newCallAddress;
        private String callDisplayName;
        /**
         * Left at the primitive default false unless the setter is called; build writes it either
         * way.
         */
        private boolean isOutgoingPresentationRejectedByME;
        private String remoteDisplayNameIncomingCall = null;
        private String remoteUrlIncomingCall = null;
        private boolean isAudioOnlyIncomingCall = false;
        private String action;

        public IntentBuilder setNewCallAddress(String newCallAddress)
        {
            this.newCallAddress = newCallAddress;
            return this;
        }


        public IntentBuilder setCallDisplayName(String callDisplayName)
        {
            this.callDisplayName = callDisplayName;
            return this;
        }

        public IntentBuilder setOutgoingPresentationRejectedByME(boolean bool)
        {
            this.isOutgoingPresentationRejectedByME = bool;
            return this;
        }

        public IntentBuilder setIncomingCallRemoteDisplayName(String remoteDisplayName)
        {
            this.remoteDisplayNameIncomingCall = remoteDisplayName;
            return this;
        }

        public IntentBuilder setIncomingCallRemoteUrl(String remoteUrl)
        {
            this.remoteUrlIncomingCall = remoteUrl;
            return this;
        }

        public IntentBuilder setIncomingCallIsAudioOnly(boolean isAudioOnly)
        {
            this.isAudioOnlyIncomingCall = isAudioOnly;
            return this;
        }

        public IntentBuilder setAction(String action)
        {
            this.action = action;
            return this;
        }

        /**
         * Example: new IntentBuilder().setNewCallAddress("a").build(ctx) gives an Intent with no
         * action, the address extra, both boolean extras set to false, and no display-name or
         * remote-URL extras.
         */
        public Intent build(Context context)
        {

            // Explicit component Intent, so it resolves only to CallActivity in the caller's
            // package.
            Intent intent = new Intent(context, CallActivity.class);

            // Skipped when null, so the Intent keeps no action of its own.
            if (action != null)
            {
                intent.setAction(action);
            }
            if (newCallAddress != null)
            {
                intent.putExtra(EXTRA_START_NEW_CALL_ADDRESS, newCallAddress);
            }
            if (callDisplayName != null)
            {
                intent.putExtra(EXTRA_CALL_DISPLAY_NAME, callDisplayName);
            }
            // Written even when false, unlike the string extras, so the receiver sees an explicit
            // value on every built Intent.
            intent.putExtra(EXTRA_OUTGOING_PRESENTATION_REJECTED_BY_ME, isOutgoingPresentationRejectedByME);

            if (remoteDisplayNameIncomingCall != null)
            {
                intent.putExtra(EXTRA_INCOMING_CALL_REMOTE_DISPLAY_NAME, remoteDisplayNameIncomingCall);
            }
            if (remoteUrlIncomingCall != null)
            {
                intent.putExtra(CallActivityHelper.EXTRA_INCOMING_CALL_REMOTE_URL, remoteUrlIncomingCall);
            }
            // Always written, defaulting to false when setIncomingCallIsAudioOnly was never
            // called.
            intent.putExtra(EXTRA_INCOMING_CALL_IS_AUDIO_ONLY, isAudioOnlyIncomingCall);
            return intent;
        }
    }
}
