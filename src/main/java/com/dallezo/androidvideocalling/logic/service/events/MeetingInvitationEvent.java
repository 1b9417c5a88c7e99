/*
 * Carries the URI of the meeting a user is invited to, set once in the constructor.
 */
package com.dallezo.androidvideocalling.logic.service.events;

public class MeetingInvitationEvent extends ServiceEvent {
    private String meetingURI;


    public MeetingInvitationEvent(String meetingURI) {
        this.meetingURI = meetingURI;
    }

    public String getMeetingURI() {
        return meetingURI;
    }
}
