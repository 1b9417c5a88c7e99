/*
 * Wraps a native list of conference services behind the ConferenceServices interface. Each query
 * or change first checks the handle in nativeThis, then forwards it and its arguments to the
 * matching native method. Once release clears the handle, those calls throw AlreadyReleased. The
 * listener list lives only in Java, so it stays usable after release. Two private fire methods
 * walk the listeners and give each one a callback Runnable through EventDispatchHelper.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.ConferenceService;
import com.dallezo.mediaengine.ConferenceServices;
import com.dallezo.mediaengine.ConferenceServicesEventListener;
import com.dallezo.mediaengine.DVConferenceServiceType;

import java.util.concurrent.CopyOnWriteArrayList;

class ConferenceServicesImpl implements ConferenceServices {

    /**
     * Address of the native counterpart, not assigned in this class. Zero means there is none or
     * it was released, and every forwarding method checks for that before use.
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
    public int numConferenceServices() {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        return nativeNumConferenceServices(nativeThis);
    }

    @Override
    public ConferenceService getConferenceServiceById(String conferenceServiceId) {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        return nativeGetConferenceServiceById(nativeThis, conferenceServiceId);
    }

    @Override
    public ConferenceService getConferenceServiceByIndex(int index) {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        return nativeGetConferenceServiceByIndex(nativeThis, index);
    }

    @Override
    public ConferenceService add(final String name, DVConferenceServiceType type) {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        return nativeAdd(nativeThis, name, type);
    }

    @Override
    public void removeService(String itemID) {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        nativeRemoveService(nativeThis, itemID);
    }

    @Override
    public boolean getEnabled() {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        return nativeGetEnabled(nativeThis);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        nativeSetEnabled(nativeThis, enabled);
    }

    // ConferenceServicesEventListener

    private CopyOnWriteArrayList<ConferenceServicesEventListener> listeners = new CopyOnWriteArrayList<ConferenceServicesEventListener>();

    @Override
    public void addEventListener(ConferenceServicesEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeEventListener(ConferenceServicesEventListener listener) {
        // Removes only the first equal entry and ignores a listener that is not present. There is
        // no handle check, so listener changes work after release.
        listeners.remove(listener);
    }

    private void fireOnConferenceServiceCreated(ConferenceService svc) {
        // The loop sees the snapshot taken when it starts, so a listener added mid-loop misses
        // this event.
        for (final ConferenceServicesEventListener listener : listeners) {
            // The value is copied into a final local so the anonymous Runnable can capture it,
            // because svc is not declared final.
            final ConferenceService pConferenceService = svc;
            Runnable dispatch = new Runnable() {

                @Override
                public void run() {
                    listener.onConferenceServiceCreated(pConferenceService);
                }
            };
            // EventDispatchHelper receives the listener along with the Runnable. The callback is
            // not invoked directly in this loop.
            EventDispatchHelper.dispatchCallback(listener, dispatch);
        }

    }

    private void fireOnConferenceServiceRemoved(ConferenceService svc) {
        // Same per-listener dispatch as the created event, but each Runnable calls
        // onConferenceServiceRemoved.
        for (final ConferenceServicesEventListener listener : listeners) {
            final ConferenceService pConferenceService = svc;
            Runnable dispatch = new Runnable() {

                @Override
                public void run() {
                    listener.onConferenceServiceRemoved(pConferenceService);
                }
            };
            EventDispatchHelper.dispatchCallback(listener, dispatch);
        }

    }

    // JNI Methods
    private native int nativeNumConferenceServices(long nativeThis);

    private native ConferenceService nativeGetConferenceServiceById(long nativeThis, String conferenceServiceId);

    private native ConferenceService nativeGetConferenceServiceByIndex(long nativeThis, int index);

    private native void nativeRelease(long nativeThis);

    private native ConferenceService nativeAdd(long nativeThis, String name, DVConferenceServiceType type);

    private native void nativeRemoveService(long nativeThis, String itemID);

    private native boolean nativeGetEnabled(long nativeThis);

    private native void nativeSetEnabled(long nativeThis, boolean enable);
}
