/*
 * Forwards every public SDK call to one ConXMeHelper, which holds all state and logic; this class
 * only adds a lazily created shared instance. Listeners set here are stored in the helper, and
 * once terminate ends the service the helper drops every listener, so they must be set again
 * afterwards.
 */
package com.dallezo.androidvideocalling.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

/**
 * Exposes ConXMe SDK to external world
 */
public class ConXMeSDK implements ConXMeAPI {
    /**
     * Created on the first getInstance call and never reset here.
     */
    private static ConXMeSDK instance;

    /**
     * Shared helper whose listeners and call state every caller reaches through this one object.
     */
    private ConXMeHelper helper;

    private ConXMeSDK() {
        helper = new ConXMeHelper();
    }

    public static ConXMeSDK getInstance() {
        if (instance == null) {
            instance = new ConXMeSDK();
        }

        return instance;
    }

    public void setInitializeListener(ConXMeSDKInitializeListener listener) {
        helper.setInitializeListener(listener);
    }

    public void setMeetingStatusListener(ConXMeSDKMeetingStatusChangedListener listener) {
        helper.setMeetingStatusListener(listener);
    }

    public void setMeetingInvitationListener(ConXMeSDKMeetingInvitationListener listener) {
        helper.setMeetingInvitationListener(listener);
    }

    public void setMeetingEndedListener(ConXMeSDKMeetingEndedListener listener) {
        helper.setMeetingEndedListener(listener);
    }

    @Override
    public void initialize(Activity activity) {
        helper.initialize(activity);
    }

    public boolean isInitialized() {
        return helper.isInitialized();
    }

    @Override
    public void joinMeeting(Activity activity, String name, String number, String pin, String domain,
                            boolean withCam, boolean withMic) {
        helper.joinMeeting(activity, name, number, pin, domain, withCam, withMic);
    }

    @Override
    public void leaveMeeting() {
        helper.leaveMeeting();
    }

    @Override
    public void terminate() {
        helper.terminate();
    }

    @Override
    public String getContactURI() {
        return helper.getContactURI();
    }

    @Override
    public String getSecureContactURI() {
        return helper.getSecureContactURI();
    }

    @Override
    public String getRemoteDisplayName() {
        return helper.getRemoteDisplayName();
    }

    @Override
    public void setUILanguage(Context context, ConXMeEnum.Language language) {
        helper.setUILanguage(context, language);
    }

    @Override
    public ConXMeEnum.Language getUILanguage(Context context) {
        return helper.getUILanguage(context);
    }

    /**
     * When the service is not operational, the helper initializes it and stores the link's number
     * as pending, joining once it is ready.
     */
    public void joinMeetingViaInvitationLink(Activity activity, Uri invitedUri) {
        helper.joinMeetingViaInvitationLink(activity, invitedUri);
    }

    private void setFloatingViewTitle(Context context, String windowName){
        helper.setFloatingViewTitle(context, windowName);
    }
}
