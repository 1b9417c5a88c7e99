/*
 * Wraps a native licensing object behind the Licensing interface, holding its handle in nativeThis
 * and forwarding each call to a private native method. Status, reason code, days left and details
 * are read on demand. startTrialPeriod, activateLicense, deactivateLicense, unlockLicense and
 * setProxy act on the native object and return nothing, so their effect can only be seen through
 * the getters. Every method except release throws AlreadyReleased once the handle is zero.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.Licensing;
import com.dallezo.mediaengine.MELicenseReasonCode;
import com.dallezo.mediaengine.MELicenseStatus;

/** @exclude */
class LicensingImpl implements Licensing
{
    /** @exclude */
    protected long nativeThis;
    /** @exclude */
    @Override
    protected void finalize()
    {
        // Frees the native object at garbage collection when release was never called; after an
        // explicit release the handle is zero and nothing happens.
        release();
    }
    /** @exclude */
    @Override
    public void release()
    {
        // Skipping a zero handle keeps a second release, explicit or from finalize, away from
        // native code.
        if(nativeThis!=0)nativeRelease(nativeThis);
        // A zero handle is the released state that every accessor checks.
        nativeThis = 0;
    }
/** @exclude */
    @Override
    public MELicenseStatus getStatus()
    {
        // The status enum is read from native code on each call and never cached here.
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetStatus(nativeThis);
    }
/** @exclude */
    @Override
    public MELicenseReasonCode getReasonCode()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetReasonCode(nativeThis);
    }
/** @exclude */
    @Override
    public int getDaysLeft()
    {
        // The count is returned unchanged from native code; no range is checked on the Java side.
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetDaysLeft(nativeThis);
    }
/** @exclude */
    @Override
    public String getLicenseActivationDetails()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetLicenseActivationDetails(nativeThis);
    }
/** @exclude */
    @Override
    public void startTrialPeriod()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // Returns nothing, so the result of starting a trial can only be read back through
        // getStatus, getReasonCode and getDaysLeft.
        nativeStartTrialPeriod(nativeThis);
    }
/** @exclude */
    @Override
    public void activateLicense(String aActivationCode)
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // The activation code is passed through unchanged, with no Java-side null or format check;
        // the result is read through getStatus and getReasonCode.
        nativeActivateLicense(nativeThis, aActivationCode);
    }
/** @exclude */
    @Override
    public void deactivateLicense(String aDeactivationCode)
    {
        if(nativeThis==0)throw new AlreadyReleased();
        nativeDeactivateLicense(nativeThis, aDeactivationCode);
    }
/** @exclude */
    @Override
    public void unlockLicense(String aUnlockCode)
    {
        if(nativeThis==0)throw new AlreadyReleased();
        nativeUnlockLicense(nativeThis, aUnlockCode);
    }
/** @exclude */
    @Override
    public String computerID()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // The ID string is produced natively on each call.
        return nativeComputerID(nativeThis);
    }
/** @exclude */
    @Override
    public void setProxy(String aHost, int aPort)
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // The host and port are forwarded as given; the port is a primitive int, so it cannot be
        // null, but it is not range-checked here.
        nativeSetProxy(nativeThis, aHost, aPort);
    }
/** @exclude */
    @Override
    public String getLicenseXML()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // The XML text is returned as the native side produces it, with no parsing in Java.
        return nativeGetLicenseXML(nativeThis);
    }
    /** @exclude */
    LicensingImpl()
    {
    }
    /**
     * @param nativeThis <b>IN</b>
     */
    private native void nativeRelease(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native MELicenseStatus nativeGetStatus(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native MELicenseReasonCode nativeGetReasonCode(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native int nativeGetDaysLeft(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetLicenseActivationDetails(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native void nativeStartTrialPeriod(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     * @param aActivationCode <b>IN</b>
     */
    private native void nativeActivateLicense(long nativeThis, String aActivationCode);
    /**
     * @param nativeThis <b>IN</b>
     * @param aDeactivationCode <b>IN</b>
     */
    private native void nativeDeactivateLicense(long nativeThis, String aDeactivationCode);
    /**
     * @param nativeThis <b>IN</b>
     * @param aUnlockCode <b>IN</b>
     */
    private native void nativeUnlockLicense(long nativeThis, String aUnlockCode);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeComputerID(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     * @param aHost <b>IN</b>
     * @param aPort <b>IN</b>
     */
    private native void nativeSetProxy(long nativeThis, String aHost, int aPort);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native String nativeGetLicenseXML(long nativeThis);
}
