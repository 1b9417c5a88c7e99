/*
 * Wraps a native H.323 registration object behind the H323Registration interface: the handle lives
 * in nativeThis, and each public method passes it as the first argument to a matching private
 * native method. Every public method except release first checks that the handle is nonzero and
 * throws AlreadyReleased if it is not. After release, or after finalize, the only call that still
 * succeeds is release, which then does nothing. The package-private constructor leaves the handle
 * at zero, so every accessor fails until a nonzero handle is stored in nativeThis. The getters
 * read the registration, and enable, disable, registerNow and setH323Registration act on it.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVH323RegistrationReasonCode;
import com.dallezo.mediaengine.DVH323RegistrationState;
import com.dallezo.mediaengine.H323Registration;

/** @exclude */
class H323RegistrationImpl implements H323Registration
{
    /** @exclude */
    protected long nativeThis;
    /** @exclude */
    @Override
    protected void finalize()
    {
        // Frees the native object when the wrapper is garbage-collected and release was never
        // called; if release already ran, the handle is zero and this call does nothing.
        release();
    }
    /** @exclude */
    @Override
    public void release()
    {
        // The zero check makes release safe to call twice: a second call, such as the one from
        // finalize, skips the native release instead of passing a stale or zero handle.
        if(nativeThis!=0)nativeRelease(nativeThis);
        // Zeroing comes after the native call and is what marks the object as released; every
        // other method tests this field before using the handle.
        nativeThis = 0;
    }
/** @exclude */
    @Override
    public DVH323RegistrationState getState()
    {
        // A zero handle means it was never assigned or was already released, so AlreadyReleased is
        // thrown before 0 can reach native code; the same guard opens every accessor below.
        if(nativeThis==0)throw new AlreadyReleased();
        // The enum comes straight from native code, and nothing is cached on the Java side, so
        // each call reads the native object again.
        return nativeGetState(nativeThis);
    }
/** @exclude */
    @Override
    public DVH323RegistrationReasonCode getReasonCode()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetReasonCode(nativeThis);
    }
/** @exclude */
    @Override
    public boolean getEnabled()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetEnabled(nativeThis);
    }
/** @exclude */
    @Override
    public String getGatekeeperHost()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetGatekeeperHost(nativeThis);
    }
/** @exclude */
    @Override
    public int getGatekeeperPort()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // The port is returned as a primitive int, unlike the boxed Integer that
        // setH323Registration accepts.
        return nativeGetGatekeeperPort(nativeThis);
    }
/** @exclude */
    @Override
    public String getGatekeeperAlias()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetGatekeeperAlias(nativeThis);
    }
/** @exclude */
    @Override
    public String getExtension()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetExtension(nativeThis);
    }
/** @exclude */
    @Override
    public String getGatekeeperID()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetGatekeeperID(nativeThis);
    }
/** @exclude */
    @Override
    public boolean getUsePassword()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetUsePassword(nativeThis);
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
    public int getTTL()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetTTL(nativeThis);
    }
/** @exclude */
    @Override
    public void enable()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        nativeEnable(nativeThis);
    }
/** @exclude */
    @Override
    public void disable()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // As with enable, the call returns nothing, so any effect can only be seen through later
        // getter calls such as getEnabled and getState.
        nativeDisable(nativeThis);
    }
/** @exclude */
    @Override
    public void registerNow()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // The call returns nothing and throws nothing on the Java side, so it reports no outcome
        // itself; getState and getReasonCode are the accessors shown here for reading one
        // afterwards.
        nativeRegisterNow(nativeThis);
    }
/** @exclude */
    @Override
    public void setH323Registration(String aGatekeeperHost, Integer aGatekeeperPort, String aGatekeeperAlias, String aExtension, String aGatekeeperID, Boolean aUsePassword, String aPassword, Boolean aEnabled, Integer aTTL)
    {
        // The port, usePassword, enabled and TTL arguments are boxed, so a caller can pass null
        // for any of them.
        if(nativeThis==0)throw new AlreadyReleased();
        // All nine values go to the native side unchanged in a single call, with no Java-side
        // checks, and how each null is treated is left to the native side.
        nativeSetH323Registration(nativeThis, aGatekeeperHost, aGatekeeperPort, aGatekeeperAlias, aExtension, aGatekeeperID, aUsePassword, aPassword, aEnabled, aTTL);
    }
    /** @exclude */
    H323RegistrationImpl()
    {
    }
    /**
     * @param nativeThis <b>IN</b>
     */
    private native void nativeRelease(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native DVH323RegistrationState nativeGetState(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native DVH323RegistrationReasonCode nativeGetReasonCode(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native boolean nativeGetEnabled(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetGatekeeperHost(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native int nativeGetGatekeeperPort(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetGatekeeperAlias(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetExtension(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetGatekeeperID(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native boolean nativeGetUsePassword(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetPassword(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native int nativeGetTTL(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native void nativeEnable(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native void nativeDisable(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native void nativeRegisterNow(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     * @param aGatekeeperHost <b>IN</b>
     * @param aGatekeeperPort <b>IN</b>
     * @param aGatekeeperAlias <b>IN</b>
     * @param aExtension <b>IN</b>
     * @param aGatekeeperID <b>IN</b>
     * @param aUsePassword <b>IN</b>
     * @param aPassword <b>IN</b>
     * @param aEnabled <b>IN</b>
     * @param aTTL <b>IN</b>
     */
    private native void nativeSetH323Registration(long nativeThis, String aGatekeeperHost, Integer aGatekeeperPort, String aGatekeeperAlias, String aExtension, String aGatekeeperID, Boolean aUsePassword, String aPassword, Boolean aEnabled, Integer aTTL);
}
