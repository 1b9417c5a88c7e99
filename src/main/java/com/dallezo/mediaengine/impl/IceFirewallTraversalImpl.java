/*
 * Exposes a native ICE/STUN/TURN traversal configuration through the IceFirewallTraversal
 * interface, holding the native handle in nativeThis and forwarding each call to a private native
 * method. enableICE switches ICE alone, while setFirewallTraversal passes the server, credential
 * and transport settings in one call; the getters read them back from native code each time. Each
 * method except release throws AlreadyReleased once the handle is zero, which includes the time
 * before a handle is stored.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.IceFirewallTraversal;

/** @exclude */
class IceFirewallTraversalImpl implements IceFirewallTraversal
{
    /** @exclude */
    protected long nativeThis;
    /** @exclude */
    @Override
    protected void finalize()
    {
        // Frees the native object if the caller never called release; after an explicit release
        // the handle is zero and this does nothing.
        release();
    }
    /** @exclude */
    @Override
    public void release()
    {
        // The nonzero test keeps a repeated release, explicit or from finalize, from reaching
        // native code a second time.
        if(nativeThis!=0)nativeRelease(nativeThis);
        // From here on, every accessor sees a zero handle and throws AlreadyReleased.
        nativeThis = 0;
    }
/** @exclude */
    @Override
    public boolean isIceEnabled()
    {
        // Same guard as in every accessor: a zero handle becomes AlreadyReleased instead of a
        // native call.
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeIsIceEnabled(nativeThis);
    }
/** @exclude */
    @Override
    public void enableICE(boolean aEnable)
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // The flag is a primitive boolean and cannot be null, unlike the boxed arguments of
        // setFirewallTraversal; isIceEnabled reads the setting back.
        nativeEnableICE(nativeThis, aEnable);
    }
/** @exclude */
    @Override
    public String getConfiguredStunServer()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetConfiguredStunServer(nativeThis);
    }
/** @exclude */
    @Override
    public String getConfiguredTurnServer()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetConfiguredTurnServer(nativeThis);
    }
/** @exclude */
    @Override
    public String getUsername()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetUsername(nativeThis);
    }
/** @exclude */
    @Override
    public String getPassword()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetPassword(nativeThis);
    }
/** @exclude */
    @Override
    public int getTransportTypes()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // The int is returned exactly as native code produces it, with no decoding on the Java
        // side.
        return nativeGetTransportTypes(nativeThis);
    }
/** @exclude */
    @Override
    public void setFirewallTraversal(String aConfiguredStunServer, String aConfiguredTurnServer, String aUsername, String aPassword, Integer aTransportTypes)
    {
        // The transport argument is a boxed Integer, so null can be passed, and the strings can be
        // null too.
        if(nativeThis==0)throw new AlreadyReleased();
        // All five values are forwarded unchanged in one native call, with no Java-side checks.
        nativeSetFirewallTraversal(nativeThis, aConfiguredStunServer, aConfiguredTurnServer, aUsername, aPassword, aTransportTypes);
    }
    /** @exclude */
    IceFirewallTraversalImpl()
    {
    }
    /**
     * @param nativeThis <b>IN</b>
     */
    private native void nativeRelease(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native boolean nativeIsIceEnabled(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     * @param aEnable <b>IN</b>
     */
    private native void nativeEnableICE(long nativeThis, boolean aEnable);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetConfiguredStunServer(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetConfiguredTurnServer(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetUsername(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetPassword(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native int nativeGetTransportTypes(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     * @param aConfiguredStunServer <b>IN</b>
     * @param aConfiguredTurnServer <b>IN</b>
     * @param aUsername <b>IN</b>
     * @param aPassword <b>IN</b>
     * @param aTransportTypes <b>IN</b>
     */
    private native void nativeSetFirewallTraversal(long nativeThis, String aConfiguredStunServer, String aConfiguredTurnServer, String aUsername, String aPassword, Integer aTransportTypes);
}
