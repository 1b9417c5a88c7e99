/*
 * Gives ParticipantsEventListener empty default handlers, so a subclass overrides only the events
 * it needs. Each constructor passes its Activity, View or Handler unchanged to EventAdapter.
 */
package com.dallezo.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public class ParticipantsEventAdapter
    extends EventAdapter
    implements ParticipantsEventListener
{
    public ParticipantsEventAdapter(Activity activity)
    {
        super(activity);
    }

    public ParticipantsEventAdapter(View view)
    {
        super(view);
    }

    public ParticipantsEventAdapter(Handler handler)
    {
        super(handler);
    }

    /**
     * Does nothing unless overridden; it receives the conference, the new participant and that
     * participant's initial state and reason code.
     */
    public void onParticipantCreated(
        Conference conference,
        Participant newParticipant,
        DVParticipantState state,
        DVParticipantReasonCode reasonCode)
    {

    }

    public void onParticipantRemoved(
        Conference conference,
        Participant participant)
    {

    }
}
