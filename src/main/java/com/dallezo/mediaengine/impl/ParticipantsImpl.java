/*
 * Wraps a native collection of a conference's participants: counting, lookup by id or index, and
 * the several ways of adding a participant are forwarded to native methods through the handle in
 * nativeThis, each after an AlreadyReleased check. Listener registration is kept purely in Java in
 * a copy-on-write list, and the private fire methods walk that list and hand one callback per
 * listener to EventDispatchHelper. The listener methods do not check the handle, so adding or
 * removing listeners still works after release.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.Conference;
import com.dallezo.mediaengine.DVParticipantReasonCode;
import com.dallezo.mediaengine.DVParticipantState;
import com.dallezo.mediaengine.Participant;
import com.dallezo.mediaengine.Participants;
import com.dallezo.mediaengine.ParticipantsEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

class ParticipantsImpl implements Participants
{
    /**
     * Copy-on-write so the fire methods iterate over a snapshot: a listener added or removed
     * during dispatch neither changes the loop in progress nor raises
     * ConcurrentModificationException; the cost is a full array copy on each add or remove.
     */
    private CopyOnWriteArrayList<ParticipantsEventListener> listeners =
            new CopyOnWriteArrayList<ParticipantsEventListener>();

    /**
     * Handle of the native participants object; the native declarations below name this same
     * argument pConferenceData.
     */
    protected long nativeThis;

    protected void finalize()
    {
        release();
    }

    @Override
    public void release()
    {
        // Same once-only release as ParticipantImpl: the zero check stops a second free, and
        // clearing the field makes later calls throw AlreadyReleased.
        if (nativeThis != 0)
        {
            nativeRelease(nativeThis);
            nativeThis = 0;
        }
    }

    @Override
    public int numParticipants()
    {
        if (nativeThis == 0)
        {
            throw new AlreadyReleased();
        }

        return nativeNumParticipants(nativeThis);
    }

    @Override
    public Participant getParticipantById(String pid)
    {
        if (nativeThis == 0)
        {
            throw new AlreadyReleased();
        }

        // The pid and the returned Participant pass through unchanged; this method adds no null
        // check on either.
        return nativeGetParticipantById(nativeThis, pid);
    }

    @Override
    public Participant getParticipantByIndex(int index)
    {
        if (nativeThis == 0)
        {
            throw new AlreadyReleased();
        }

        // The index is not bounds-checked in Java, so any range rule comes from the native side.
        return nativeGetParticipantByIndex(nativeThis, index);
    }

    @Override
    public void addSelf()
    {
        if (nativeThis == 0)
        {
            throw new AlreadyReleased();
        }

        nativeAddSelf(nativeThis);
    }

    @Override
    public void addSelfDialOut()
    {
        if (nativeThis == 0)
        {
            throw new AlreadyReleased();
        }

        nativeAddSelfDialOut(nativeThis);
    }

    @Override
    public void addByTransfer(Call call)
    {
        if (nativeThis == 0)
        {
            throw new AlreadyReleased();
        }

        // The Call object is handed to native code as-is; its own release state is not checked
        // here.
        nativeAddByTransfer(nativeThis, call);
    }

    @Override
    public void addByDualTransfer(Call call)
    {
        if (nativeThis == 0)
        {
            throw new AlreadyReleased();
        }

        nativeAddByDualTransfer(nativeThis, call);
    }

    @Override
    public void addParticipant(String uri, String displayName)
    {
        if (nativeThis == 0)
        {
            throw new AlreadyReleased();
        }

        nativeAddParticipant(nativeThis, uri, displayName);
    }

    @Override
    public void addNonAVParticipant(String uri, String displayName)
    {
        if (nativeThis == 0)
        {
            throw new AlreadyReleased();
        }

        nativeAddNonAVParticipant(nativeThis, uri, displayName);
    }

    @Override
    public void addDialInParticipant(String uri, String displayName)
    {
        if (nativeThis == 0)
        {
            throw new AlreadyReleased();
        }

        nativeAddDialInParticipant(nativeThis, uri, displayName);
    }

    @Override
    public void addEventListener(ParticipantsEventListener dvPListener)
    {
        // CopyOnWriteArrayList allows duplicates, so registering the same listener twice yields
        // two callbacks per event.
        listeners.add(dvPListener);
    }

    @Override
    public void removeEventListener(ParticipantsEventListener dvPListener)
    {
        // Removes only the first matching registration by equals; removing a listener that was
        // never added leaves the list unchanged.
        listeners.remove(dvPListener);
    }

    /**
     * Fired when a participant is created.
     *
     * @param pConference      Conference instance.
     * @param pParticipant     Participant instance.
     * @param participantState new participant state.
     * @param reasonCode       reason code for the state.
     */
    private void fireOnParticipantCreated(final Conference pConference, final Participant pParticipant, final DVParticipantState participantState, final DVParticipantReasonCode reasonCode)
    {
        for (ParticipantsEventListener listener : listeners)
        {
            // Each listener gets its own Runnable, so one callback is dispatched per registration,
            // in list order.
            EventDispatchHelper.dispatchCallback(listener, new Runnable() {
                public void run() {
                    // The loop variable and the final parameters are captured, so the Runnable
                    // still reports this event even if it runs after the loop moves on.
                    listener.onParticipantCreated(pConference, pParticipant, participantState, reasonCode);
                }
            });
        }
    }
    /**
     * Fired when a participant is removed.
     *
     * @param pConference    Conference instance.
     * @param pParticipant   Participant instance.
     */
    private void fireOnParticipantRemoved(final Conference pConference, final Participant pParticipant)
    {
        for (ParticipantsEventListener listener : listeners)
        {
            EventDispatchHelper.dispatchCallback(listener, new Runnable() {
                public void run() {
                    // Same per-listener dispatch as the created event, carrying only the
                    // conference and the removed participant.
                    listener.onParticipantRemoved(pConference, pParticipant);
                }
            });
        }
    }

    private native void nativeRelease(long pConferenceData);
    private native int nativeNumParticipants(long pConferenceData);
    private native Participant nativeGetParticipantById(long pConferenceData, String pid);
    private native Participant nativeGetParticipantByIndex(long pConferenceData, int index);

    private native void nativeAddSelf(long pConferenceData);
    private native void nativeAddSelfDialOut(long pConferenceData);
    private native void nativeAddByTransfer(long pConferenceData, Call cToTransfer);
    private native void nativeAddByDualTransfer(long pConferenceData, Call cToTransfer);
    private native void nativeAddParticipant(long pConferenceData, String uri, String displayName);
    private native void nativeAddNonAVParticipant(long pConferenceData, String uri, String displayName);
    private native void nativeAddDialInParticipant(long pConferenceData, String uri, String displayName);
}
