/*
 * Wraps a native SIP registration object behind the SIPRegistration interface and keeps only a
 * native handle in nativeThis. Every public method except release first checks that the handle is
 * nonzero, throwing AlreadyReleased otherwise, then forwards to a private native method that takes
 * the handle as its first argument. Reads of state, reason code, response code, addresses and
 * timeouts come straight from native code. setSIPRegistration, enable, disable and registerNow
 * push changes or actions to it.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.Certificate;
import com.dallezo.mediaengine.DVSIPRegistrationReasonCode;
import com.dallezo.mediaengine.DVSIPRegistrationState;
import com.dallezo.mediaengine.SIPRegistration;

class SIPRegistrationImpl implements SIPRegistration
{
	/**
	 * Native handle for the wrapped registration, where 0 means there is no handle or release has
	 * already run; no method here sets it to a nonzero value.
	 */
	protected long nativeThis;
	
	/**
	 * Lets the garbage collector's finalization free a handle the caller never released; after an
	 * explicit release the zeroed field makes this a no-op.
	 */
	protected void finalize() {
		release();
	}
	
	/**
	 * Frees the native object at most once per handle: the nonzero check and the reset to 0 make a
	 * second call, or finalization after an explicit call, do nothing instead of passing a stale
	 * handle to nativeRelease.
	 */
	public void release() {
		if (nativeThis != 0) {
			nativeRelease(nativeThis);
			nativeThis = 0;
		}
	}
	
	/**
	 * Like each getter below, this asks native code on every call and caches nothing, so
	 * successive calls report the native state at the time of each call.
	 */
	public DVSIPRegistrationState getState() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		DVSIPRegistrationState result = nativeGetState(nativeThis);
		return result;
	}
	
	public DVSIPRegistrationReasonCode getReasonCode() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		DVSIPRegistrationReasonCode result = nativeGetReasonCode(nativeThis);
		return result;
	}
	
	public int getSIPResponseCode() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		int result = nativeGetSIPResponseCode(nativeThis);
		return result;
	}
	
	public void enable() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		nativeEnable(nativeThis);
	}
	
	/**
	 * The flag is a boxed Boolean passed through unchanged, so a caller's null reaches
	 * nativeDisable as null.
	 */
	public void disable(Boolean uERegistrationExpire) {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		nativeDisable(nativeThis,uERegistrationExpire);
	}
	
	public boolean getIsEnabled() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		boolean result = nativeGetIsEnabled(nativeThis);
		return result;
	}
	
	public String getSIPAddressOfRecord() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetSIPAddressOfRecord(nativeThis);
		return result;
	}
	
	public String getSIPRegistrarURL() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetSIPRegistrarURL(nativeThis);
		return result;
	}
	
	public int getRegistrationTimeout() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		int result = nativeGetRegistrationTimeout(nativeThis);
		return result;
	}
	
	public int getFailedRegistrationRetryTimeout() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		int result = nativeGetFailedRegistrationRetryTimeout(nativeThis);
		return result;
	}
	
	public int getRefreshPeriod() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		int result = nativeGetRefreshPeriod(nativeThis);
		return result;
	}
	
	public String getSIPRegistrarUser() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetSIPRegistrarUser(nativeThis);
		return result;
	}
	
	public String getSIPRegistrarPassword() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetSIPRegistrarPassword(nativeThis);
		return result;
	}
	
	public Certificate getServerCertificate() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		Certificate result = nativeGetServerCertificate(nativeThis);
		return result;
	}
	
	public String getPushDeviceToken() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetPushDeviceToken(nativeThis);
		return result;
	}
	
	/**
	 * Sends all twelve settings in one native call. The Integer and Boolean parameters are boxed,
	 * so a caller can pass null for any of them, and each value goes through without any check in
	 * Java.
	 */
	public void setSIPRegistration(String sipAddressOfRecord, String SIPRegistrarURL, String sipRegistrarUser, String sipRegistrarPassword, Integer registrationTimeout, Integer failedRegistrationRetryTimeout, Integer refreshPeriod, Boolean bypassProxyForRegistration, Boolean isEnabled, String pushDeviceToken, String msSecurityTokenServiceURI, String serverCertificateName) {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		nativeSetSIPRegistration(nativeThis,sipAddressOfRecord,SIPRegistrarURL,sipRegistrarUser,sipRegistrarPassword,registrationTimeout,failedRegistrationRetryTimeout,refreshPeriod,bypassProxyForRegistration,isEnabled,pushDeviceToken,msSecurityTokenServiceURI,serverCertificateName);
	}
	
	/**
	 * Nothing comes back from this call; the outcome can be read afterwards through getState,
	 * getReasonCode and getSIPResponseCode.
	 */
	public void registerNow() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		nativeRegisterNow(nativeThis);
	}
	
	public boolean getBypassProxyForRegistration() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		boolean result = nativeGetBypassProxyForRegistration(nativeThis);
		return result;
	}
	
	public Certificate getClientCertificate() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		Certificate result = nativeGetClientCertificate(nativeThis);
		return result;
	}
	
	public String getMSSecurityTokenServiceURI() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetMSSecurityTokenServiceURI(nativeThis);
		return result;
	}
	
	/**
	 * Native entry points, each taking the handle first; a Java name or signature that no longer
	 * matches the native library's implementation fails with UnsatisfiedLinkError when called.
	 */
	private native void nativeRelease(long nativeThis);
	
	private native DVSIPRegistrationState nativeGetState(long nativeThis);
	
	private native DVSIPRegistrationReasonCode nativeGetReasonCode(long nativeThis);
	
	private native int nativeGetSIPResponseCode(long nativeThis);
	
	private native void nativeEnable(long nativeThis);
	
	private native void nativeDisable(long nativeThis,Boolean uERegistrationExpire);
	
	private native boolean nativeGetIsEnabled(long nativeThis);
	
	private native String nativeGetSIPAddressOfRecord(long nativeThis);
	
	private native String nativeGetSIPRegistrarURL(long nativeThis);
	
	private native int nativeGetRegistrationTimeout(long nativeThis);
	
	private native int nativeGetFailedRegistrationRetryTimeout(long nativeThis);
	
	private native int nativeGetRefreshPeriod(long nativeThis);
	
	private native String nativeGetSIPRegistrarUser(long nativeThis);
	
	private native String nativeGetSIPRegistrarPassword(long nativeThis);
	
	private native Certificate nativeGetServerCertificate(long nativeThis);
	
	private native String nativeGetPushDeviceToken(long nativeThis);
	
	private native void nativeSetSIPRegistration(long nativeThis,String sipAddressOfRecord,String SIPRegistrarURL,String sipRegistrarUser,String sipRegistrarPassword,Integer registrationTimeout,Integer failedRegistrationRetryTimeout,Integer refreshPeriod,Boolean bypassProxyForRegistration,Boolean isEnabled,String pushDeviceToken,String msSecurityTokenServiceURI,String serverCertificateName);
	
	private native void nativeRegisterNow(long nativeThis);
	
	private native boolean nativeGetBypassProxyForRegistration(long nativeThis);
	
	private native Certificate nativeGetClientCertificate(long nativeThis);
	
	private native String nativeGetMSSecurityTokenServiceURI(long nativeThis);
}
