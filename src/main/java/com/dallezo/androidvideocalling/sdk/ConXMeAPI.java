package com.dallezo.androidvideocalling.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Entry points of the SDK for meetings. initialize takes an activity, while terminate is meant to
 * run once for the whole app, so with several activities only the last one should call it. Both
 * URI getters may return null, and callers must check before use. The two boolean flags of
 * joinMeeting only choose the starting mic and video state.
 */
public interface ConXMeAPI {

    /**
     * Needs to be called to initialize the AV logic.
     *
     * @param activity - The current caller activity
     */
    void initialize(Activity activity);

    /**
     * Needs to be called to shutdown the AV logic. Call it on app exit or on the last activity (Make sure to call only once upon multiple activities)
     */
    void terminate();

    /**
     * Get the user's contact's URI.
     *
     * @return The contact's URI or null if contact's URI is not available.
     */
    String getContactURI();

    /**
     * Get the user's set name.
     *
     * @return The user's set name.
     */
    String getRemoteDisplayName();

    /**
     * Get the server's secure contact URI.
     *
     * @return The contact's URI or null if contact's URI is not available.
     */
    String getSecureContactURI();

    /**
     * Login the user to the meeting.
     *
     * @param activity - The current caller activity
     * @param meetingId - The requested meeting's ID
     * @param password - The meeting's password
     * @param remoteDisplayName - The user's set name (will be displayed to the other participants of the meeting)
     * @param secureContactURI - The server's secure contact URI
     * @param muteMicByDefault - Should the user's microphone start in a muted state?
     * @param disableVideoByDefault - Should the user's video start in a muted state?
     */
    void joinMeeting(final Activity activity, String meetingId, String password, String remoteDisplayName, String secureContactURI, boolean muteMicByDefault, boolean disableVideoByDefault);

    /**
     * Disconnects from an active meeting.
     */
    void leaveMeeting();

    /**
     * Sets the UI language for the SDK.
     *
     * @param context is the current context of the app
     * @param language is the language you are setting
     */
    void setUILanguage(Context context, ConXMeEnum.Language language);

    /**
     * Gets the current UI language.
     *
     * @param context is the current context of the app
     */
    ConXMeEnum.Language getUILanguage(Context context);
}
