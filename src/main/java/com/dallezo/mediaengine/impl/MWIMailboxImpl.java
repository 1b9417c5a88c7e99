/*
 * Wraps a native message-waiting mailbox behind the MWIMailbox interface, keeping the handle in
 * nativeThis and forwarding every call to a private native method. setMailboxSettings sets the
 * enabled flag and the preferred URI together. getMailboxURI, getState and getStateReason read
 * what the native side reports, and isMessageWaiting and getMessagesSummary query one
 * DVMessageType at a time. Every method except release throws AlreadyReleased once the handle is
 * zero.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVMailboxState;
import com.dallezo.mediaengine.DVMailboxStateReason;
import com.dallezo.mediaengine.DVMessageType;
import com.dallezo.mediaengine.MWIMailbox;
import com.dallezo.mediaengine.MessagesSummary;

/** @exclude */
class MWIMailboxImpl implements MWIMailbox
{
    /** @exclude */
    protected long nativeThis;
    /** @exclude */
    @Override
    protected void finalize()
    {
        // Frees the native mailbox at garbage collection if release was never called; an earlier
        // release makes this a no-op.
        release();
    }
    /** @exclude */
    @Override
    public void release()
    {
        // The zero test stops a repeated release from reaching native code again.
        if(nativeThis!=0)nativeRelease(nativeThis);
        // From here on, all accessors throw AlreadyReleased.
        nativeThis = 0;
    }
/** @exclude */
    @Override
    public boolean getEnabled()
    {
        // The same zero-handle guard used in each accessor below.
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetEnabled(nativeThis);
    }
/** @exclude */
    @Override
    public String getPreferredMailboxURI()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetPreferredMailboxURI(nativeThis);
    }
/** @exclude */
    @Override
    public String getMailboxURI()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // Read from its own native method, apart from getPreferredMailboxURI, so it can differ
        // from the URI passed to setMailboxSettings.
        return nativeGetMailboxURI(nativeThis);
    }
/** @exclude */
    @Override
    public DVMailboxState getState()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetState(nativeThis);
    }
/** @exclude */
    @Override
    public DVMailboxStateReason getStateReason()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetStateReason(nativeThis);
    }
/** @exclude */
    @Override
    public void setMailboxSettings(boolean aEnabled, String aPreferredMailboxURI)
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // Both settings go to native code in one call; the URI is not checked for null on the Java
        // side.
        nativeSetMailboxSettings(nativeThis, aEnabled, aPreferredMailboxURI);
    }
/** @exclude */
    @Override
    public boolean isMessageWaiting(DVMessageType aMessageType)
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // The message type is passed through unchanged and is not checked for null on the Java
        // side.
        return nativeIsMessageWaiting(nativeThis, aMessageType);
    }
/** @exclude */
    @Override
    public MessagesSummary getMessagesSummary(DVMessageType aMessageType)
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // The MessagesSummary object is built and returned by native code for the given type;
        // nothing is cached between calls.
        return nativeGetMessagesSummary(nativeThis, aMessageType);
    }
    /** @exclude */
    MWIMailboxImpl()
    {
    }
    /**
     * @param nativeThis <b>IN</b>
     */
    private native void nativeRelease(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native boolean nativeGetEnabled(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetPreferredMailboxURI(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetMailboxURI(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native DVMailboxState nativeGetState(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native DVMailboxStateReason nativeGetStateReason(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     * @param aEnabled <b>IN</b>
     * @param aPreferredMailboxURI <b>IN</b>
     */
    private native void nativeSetMailboxSettings(long nativeThis, boolean aEnabled, String aPreferredMailboxURI);
    /**
     * @param nativeThis <b>IN</b>
     * @param aMessageType <b>IN</b>
     */
    private native boolean nativeIsMessageWaiting(long nativeThis, DVMessageType aMessageType);
    /**
     * @param nativeThis <b>IN</b>
     * @param aMessageType <b>IN</b>
     */
    private native MessagesSummary nativeGetMessagesSummary(long nativeThis, DVMessageType aMessageType);
}
