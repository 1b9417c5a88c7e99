package com.dallezo.androidvideocalling.sdk;

/**
 * Listener for event when meeting invitation created
 */
public interface ConXMeSDKMeetingInvitationListener {
    /**
     * This callback is called by SDK when the meeting invitation (URI) is received
     *
     * @param invitedUri URI that received in meeting invitation
     */
    void onMeetingInvitation(String invitedUri);
}
