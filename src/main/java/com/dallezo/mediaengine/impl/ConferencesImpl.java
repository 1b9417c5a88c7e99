/*
 * Wraps a native set of conferences behind the Conferences interface. Every lookup, create, join
 * and cleanup call checks nativeThis and forwards to a native method with that handle. Those calls
 * throw AlreadyReleased after release has zeroed the handle. Listeners are kept in a Java
 * copy-on-write list. Two private fire methods turn each created or removed conference into one
 * Runnable per listener and pass it to EventDispatchHelper.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.Conference;
import com.dallezo.mediaengine.ConferenceService;
import com.dallezo.mediaengine.Conferences;
import com.dallezo.mediaengine.ConferencesEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

class ConferencesImpl implements Conferences {

    /**
     * Native address for this object; zero means released or never bound. This class does not
     * assign it.
     */
    protected long nativeThis;

    @Override
    protected void finalize() {
        release();
    }

    @Override
    public void release() {
        if (nativeThis != 0) {
            nativeRelease(nativeThis);
            nativeThis = 0;
        }
    }

    @Override
    public int numConferences() {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        return nativeNumConferences(nativeThis);
    }

    @Override
    public Conference getConferenceById(String conferenceId) {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        return nativeGetConferenceById(nativeThis, conferenceId);
    }

    @Override
    public Conference getConferenceByIndex(int index) {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        return nativeGetConferenceByIndex(nativeThis, index);
    }

    @Override
    public Conference getConferenceByURI(String conferenceUri) {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        return nativeGetConferenceByURI(nativeThis, conferenceUri);
    }

    @Override
    public Conference createNewConference(ConferenceService conferenceService) {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        return nativeCreateNewConference(nativeThis, conferenceService);
    }

    @Override
    public Conference join(String conferenceUri, String mediaUri) {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        return nativeJoin(nativeThis, conferenceUri, mediaUri);
    }

    @Override
    public void removeFinishedConferences() {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        nativeRemoveFinishedConferences(nativeThis);
    }

    // ConferencesEventListener

    private CopyOnWriteArrayList<ConferencesEventListener> listeners = new CopyOnWriteArrayList<ConferencesEventListener>();

    @Override
    public void addEventListener(ConferencesEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeEventListener(ConferencesEventListener listener) {
        // Only the first matching entry is removed; removing an absent listener is a no-op.
        listeners.remove(listener);
    }

    private void fireOnConferenceCreated(Conference conference) {
        // Iterates a snapshot, so listener changes during the loop affect only later events.
        for (final ConferencesEventListener listener : listeners) {
            // Final copy for capture by the anonymous Runnable, since the parameter is not final.
            final Conference pConference = conference;
            Runnable dispatch = new Runnable() {

                @Override
                public void run() {
                    listener.onConferenceCreated(pConference);
                }
            };
            // The Runnable goes to EventDispatchHelper together with its listener; the loop never
            // calls the listener itself.
            EventDispatchHelper.dispatchCallback(listener, dispatch);
        }

    }

    private void fireOnConferenceRemoved(Conference conference) {
        // Mirrors the created-event loop, with each Runnable calling onConferenceRemoved.
        for (final ConferencesEventListener listener : listeners) {
            final Conference pConference = conference;
            Runnable dispatch = new Runnable() {

                @Override
                public void run() {
                    listener.onConferenceRemoved(pConference);
                }
            };
            EventDispatchHelper.dispatchCallback(listener, dispatch);
        }

    }

    // JNI Methods
    private native int nativeNumConferences(long nativeThis);

    private native Conference nativeGetConferenceById(long nativeThis, String conferenceId);

    private native Conference nativeGetConferenceByIndex(long nativeThis, int index);

    private native Conference nativeGetConferenceByURI(long nativeThis, String conferenceUri);

    private native Conference nativeCreateNewConference(long nativeThis, ConferenceService conferenceService);

    private native Conference nativeJoin(long nativeThis, String conferenceUri, String mediaUri);

    private native void nativeRemoveFinishedConferences(long nativeThis);

    private native void nativeRelease(long nativeThis);
}
