/*
 * Exposes a native session object to Java through the handle in nativeThis. Each public operation
 * first checks the handle, throws AlreadyReleased once it is zero, and otherwise delegates to a
 * matching native method. release() frees the native side at most once and zeroes the handle, and
 * finalize() calls it as a fallback. Event listeners sit in a copy-on-write list; each private
 * fire method wraps the listener call in a Runnable, passes it to
 * EventDispatchHelper.dispatchCallback, and gives this session as the source.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CSTASession;
import com.dallezo.mediaengine.CSTASessionEventListener;
import com.dallezo.mediaengine.CSTASessionState;
import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.DVCSTAReasonCode;

import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("All")
class CSTASessionImpl implements CSTASession
{
    /**
     * 0 means released; release() zeroes it.
     */
    protected long nativeThis;
    /**
     * Copy-on-write lets listeners be added or removed while a fire method iterates. The loop
     * works on the snapshot taken when it began, so a listener added mid-dispatch only gets events
     * from the next fire call.
     */
    private CopyOnWriteArrayList<CSTASessionEventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Releases the native session if it is still held; after an explicit release() it does nothing.
     */
    @Override
    protected void finalize()
    {
        release();
    }

    @Override
    public void release()
    {
        // Because the handle is zeroed after the native call, every later release(), including the
        // one from finalize(), skips the native release.
        if (nativeThis != 0) nativeRelease(nativeThis);
        nativeThis = 0;
    }

    private native void nativeRelease(long nativeThis);

    public String getCallID()
    {
        // Every public operation below repeats this guard, so after release() each throws
        // AlreadyReleased before reaching native code.
        if (nativeThis == 0) throw new AlreadyReleased();
        return nativeGetCallID(nativeThis);
    }

    private native String nativeGetCallID(long nativeThis);

    public Call getCall()
    {
        if (nativeThis == 0) throw new AlreadyReleased();
        return nativeGetCall(nativeThis);
    }

    private native Call nativeGetCall(long nativeThis);

    public CSTASessionState getState()
    {
        if (nativeThis == 0) throw new AlreadyReleased();
        return nativeGetState(nativeThis);
    }

    private native CSTASessionState nativeGetState(long nativeThis);

    public DVCSTAReasonCode getReasonCode()
    {
        if (nativeThis == 0) throw new AlreadyReleased();
        return nativeGetReasonCode(nativeThis);
    }

    private native DVCSTAReasonCode nativeGetReasonCode(long nativeThis);

    public int getNextIncomingRequestID()
    {
        if (nativeThis == 0) throw new AlreadyReleased();
        return nativeGetNextIncomingRequestID(nativeThis);
    }

    private native int nativeGetNextIncomingRequestID(long nativeThis);

    public String getNextIncomingRequest()
    {
        if (nativeThis == 0) throw new AlreadyReleased();
        return nativeGetNextIncomingRequest(nativeThis);
    }

    private native String nativeGetNextIncomingRequest(long nativeThis);

    public int getNextIncomingResponseID()
    {
        if (nativeThis == 0) throw new AlreadyReleased();
        return nativeGetNextIncomingResponseID(nativeThis);
    }

    private native int nativeGetNextIncomingResponseID(long nativeThis);

    public int getNextIncomingResponseSIPResultCode()
    {
        if (nativeThis == 0) throw new AlreadyReleased();
        return nativeGetNextIncomingResponseSIPResultCode(nativeThis);
    }

    private native int nativeGetNextIncomingResponseSIPResultCode(long nativeThis);

    public String getNextIncomingResponse()
    {
        if (nativeThis == 0) throw new AlreadyReleased();
        return nativeGetNextIncomingResponse(nativeThis);
    }

    private native String nativeGetNextIncomingResponse(long nativeThis);

    public void sendRequest(String request)
    {
        if (nativeThis == 0) throw new AlreadyReleased();
        nativeSendRequest(nativeThis, request);
    }

    private native void nativeSendRequest(long nativeThis, String request);

    public void sendResponse(int request_id, String request)
    {
        if (nativeThis == 0) throw new AlreadyReleased();
        nativeSendResponse(nativeThis, request_id, request);
    }

    private native void nativeSendResponse(long nativeThis, int request_id, String request);

    public void rejectRequest(int id, int sip_code)
    {
        if (nativeThis == 0) throw new AlreadyReleased();
        nativeRejectRequest(nativeThis, id, sip_code);
    }

    private native void nativeRejectRequest(long nativeThis, int id, int sip_code);

    public void consumeResponse(int incomingResponseID)
    {
        if (nativeThis == 0) throw new AlreadyReleased();
        nativeConsumeResponse(nativeThis, incomingResponseID);
    }

    private native void nativeConsumeResponse(long nativeThis, int incomingResponseID);

    public void hangup()
    {
        if (nativeThis == 0) throw new AlreadyReleased();
        nativeHangup(nativeThis);
    }

    private native void nativeHangup(long nativeThis);

    public void remove()
    {
        if (nativeThis == 0) throw new AlreadyReleased();
        nativeRemove(nativeThis);
    }

    private native void nativeRemove(long nativeThis);

    /**
     * Duplicates are kept: a listener added twice is notified twice per event, and
     * removeEventListener drops only one copy.
     */
    public void addEventListener(CSTASessionEventListener listener)
    {
        listeners.add(listener);
    }

    public void removeEventListener(CSTASessionEventListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * The fire methods don't check nativeThis, so events still reach listeners after release();
     * the final parameters let each Runnable read the values whenever dispatchCallback runs it.
     */
    private void fireOnCSTASessionState(final CSTASessionState newState, final DVCSTAReasonCode reasonCode)
    {
        for (final CSTASessionEventListener listener : listeners)
        {
            EventDispatchHelper.dispatchCallback(listener, new Runnable()
            {
                @Override
                public void run()
                {
                    // CSTASessionImpl.this names the session, since a plain this here would be the
                    // anonymous Runnable.
                    listener.onCSTASessionState(CSTASessionImpl.this, newState, reasonCode);
                }
            });
        }
    }

    private void fireOnIncomingRequest(final int requestID, final String request)
    {
        for (final CSTASessionEventListener listener : listeners)
        {
            EventDispatchHelper.dispatchCallback(listener, new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onIncomingRequest(CSTASessionImpl.this, requestID, request);
                }
            });
        }
    }

    private void fireOnIncomingRequestTimeout(final int requestID, final String request)
    {
        for (final CSTASessionEventListener listener : listeners)
        {
            EventDispatchHelper.dispatchCallback(listener, new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onIncomingRequestTimeout(CSTASessionImpl.this, requestID, request);
                }
            });
        }
    }

    private void fireOnIncomingResponse(final int responseID, final String request, final String sResponse)
    {
        for (final CSTASessionEventListener listener : listeners)
        {
            EventDispatchHelper.dispatchCallback(listener, new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onIncomingResponse(CSTASessionImpl.this, responseID, request, sResponse);
                }
            });
        }
    }

    private void fireOnIncomingResponseFailure(final int failedRequestId, final String failedRequest, final int failedRequestSIPResultCode)
    {
        for (final CSTASessionEventListener listener : listeners)
        {
            EventDispatchHelper.dispatchCallback(listener, new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onIncomingResponseFailure(CSTASessionImpl.this, failedRequestId, failedRequest, failedRequestSIPResultCode);
                }
            });
        }
    }

    @Override
    public String toString()
    {
        // Goes through getCallID(), so printing a released session throws AlreadyReleased.
        return getCallID();
    }
}
