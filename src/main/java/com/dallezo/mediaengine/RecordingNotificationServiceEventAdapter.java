/*
 * Implements RecordingNotificationServiceEventListener with empty bodies for its three callbacks.
 * A subclass overrides only the recording changes it needs: those of a conference, a participant
 * or a remote call endpoint. The three constructors hand their Activity, View or Handler unchanged
 * to EventAdapter.
 */
package com.dallezo.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public class RecordingNotificationServiceEventAdapter
    extends EventAdapter
    implements RecordingNotificationServiceEventListener

{
    public RecordingNotificationServiceEventAdapter(Activity activity)
    {
        super(activity);
    }

    public RecordingNotificationServiceEventAdapter(View view)
    {
        super(view);
    }

    public RecordingNotificationServiceEventAdapter(Handler handler)
    {
        super(handler);
    }

    /**
     * Left empty, so a subclass that ignores conference recording needs no override here.
     */
    public void onConferenceRecordingStateChanged(
        Conference conference,
        DVRecordingSessionState newRecordingState,
        DVRSSReasonCode reasonCode)
    {

    }

    public void onParticipantRecordingStateChanged(
        Participant participant,
        DVRecordingSessionState newRecordingState,
        DVRSSReasonCode reasonCode)
    {

    }

    public void onRemoteEndpointRecordingStateChanged(
        Call call,
        DVRecordingSessionState newRecordingState,
        DVRSSReasonCode reasonCode)
    {

    }
}
