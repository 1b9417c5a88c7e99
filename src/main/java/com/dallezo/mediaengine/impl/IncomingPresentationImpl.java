/*
 * Wraps a native incoming presentation behind the IncomingPresentation interface, keeping the
 * native handle in nativeThis and passing it to a private native method for each operation.
 * Callers attach an Android Surface with setVideoWindowHandle, read state and reason codes, and
 * end the presentation with stopPresentation. Every method except release throws AlreadyReleased
 * once the handle is zero, including before a handle is stored.
 */
package com.dallezo.mediaengine.impl;

import android.view.Surface;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVPresentationReasonCode;
import com.dallezo.mediaengine.DVPresentationState;
import com.dallezo.mediaengine.IncomingPresentation;

/** @exclude */
class IncomingPresentationImpl implements IncomingPresentation
{
    /** @exclude */
    protected long nativeThis;
    /** @exclude */
    @Override
    protected void finalize()
    {
        // Frees the native presentation at garbage collection when the caller did not; a prior
        // release leaves the handle at zero, so nothing is freed twice.
        release();
    }
    /** @exclude */
    @Override
    public void release()
    {
        // The zero test makes release safe to repeat.
        if(nativeThis!=0)nativeRelease(nativeThis);
        // Clearing the handle makes every later accessor throw AlreadyReleased.
        nativeThis = 0;
    }
/** @exclude */
    @Override
    public Surface getVideoWindowHandle()
    {
        // The Surface comes back from native code rather than a Java field, so the result depends
        // on what the native side holds.
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetVideoWindowHandle(nativeThis);
    }
/** @exclude */
    @Override
    public void setVideoWindowHandle(Surface aVideoWindowHandle)
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // The Surface is handed to native code as-is, with no null check on the Java side.
        nativeSetVideoWindowHandle(nativeThis, aVideoWindowHandle);
    }
/** @exclude */
    @Override
    public DVPresentationReasonCode getReasonCode()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetReasonCode(nativeThis);
    }
/** @exclude */
    @Override
    public DVPresentationState getPresentationState()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetPresentationState(nativeThis);
    }
/** @exclude */
    @Override
    public void stopPresentation()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // Returns nothing, so whether the presentation stopped can only be seen through
        // getPresentationState and getReasonCode.
        nativeStopPresentation(nativeThis);
    }
    /** @exclude */
    IncomingPresentationImpl()
    {
    }
    /**
     * @param nativeThis <b>IN</b>
     */
    private native void nativeRelease(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native Surface nativeGetVideoWindowHandle(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     * @param aVideoWindowHandle <b>IN</b>
     */
    private native void nativeSetVideoWindowHandle(long nativeThis, Surface aVideoWindowHandle);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native DVPresentationReasonCode nativeGetReasonCode(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native DVPresentationState nativeGetPresentationState(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native void nativeStopPresentation(long nativeThis);
}
