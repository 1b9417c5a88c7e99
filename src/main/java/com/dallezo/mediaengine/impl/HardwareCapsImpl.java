/*
 * Exposes read-only hardware and program description strings from a native object through the
 * HardwareCaps interface; each getter passes the handle in nativeThis to a private native method.
 * Every getter throws AlreadyReleased once the handle is zero, which is true before a handle is
 * stored and after release or finalize. No values are cached, so each call reaches native code
 * again.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.HardwareCaps;

/** @exclude */
class HardwareCapsImpl implements HardwareCaps
{
    /** @exclude */
    protected long nativeThis;
    /** @exclude */
    @Override
    protected void finalize()
    {
        // Releases the native object at garbage collection when the caller did not; an earlier
        // explicit release leaves the handle at zero, so nothing is freed twice.
        release();
    }
    /** @exclude */
    @Override
    public void release()
    {
        // Skipping a zero handle lets release run more than once without calling native code
        // again.
        if(nativeThis!=0)nativeRelease(nativeThis);
        // Clearing the handle is what makes the getters below throw AlreadyReleased from here on.
        nativeThis = 0;
    }
/** @exclude */
    @Override
    public String getSystemEnvironment()
    {
        // A zero handle is never passed to native code; it is turned into AlreadyReleased here and
        // in each getter below.
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetSystemEnvironment(nativeThis);
    }
/** @exclude */
    @Override
    public String getDevicesInformation()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetDevicesInformation(nativeThis);
    }
/** @exclude */
    @Override
    public String getProgramInformation()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetProgramInformation(nativeThis);
    }
/** @exclude */
    @Override
    public String getTerminalSystemEnvironment()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // The terminal variants go through their own native methods, separate from
        // getSystemEnvironment and getProgramInformation, and each returns the native string
        // unchanged.
        return nativeGetTerminalSystemEnvironment(nativeThis);
    }
/** @exclude */
    @Override
    public String getTerminalProgramInformation()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetTerminalProgramInformation(nativeThis);
    }
    /** @exclude */
    HardwareCapsImpl()
    {
    }
    /**
     * @param nativeThis <b>IN</b>
     */
    private native void nativeRelease(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetSystemEnvironment(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetDevicesInformation(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetProgramInformation(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetTerminalSystemEnvironment(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetTerminalProgramInformation(long nativeThis);
}
