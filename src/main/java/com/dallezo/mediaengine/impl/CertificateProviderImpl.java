/*
 * Wraps a native certificate provider. obtainCertificate passes account credentials and hints to
 * native code, and the getters read back the state, the reason code, the private key and the
 * certificate. Each call goes through the handle nativeThis and throws AlreadyReleased once
 * release has zeroed it.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CertificateProvider;
import com.dallezo.mediaengine.DVCertificateRetrievalReasonCode;
import com.dallezo.mediaengine.DVCertificateRetrievalState;

class CertificateProviderImpl implements CertificateProvider
{
	/**
	 * Native handle; 0 means released, and release zeroes it so the native side is freed at most
	 * once.
	 */
	protected long nativeThis;

	// Object overrides
    protected void finalize() {
        // Garbage collection frees the native object if release was never called; repeating
        // release has no effect.
        release();
    }

	// CertificateProvider overrides
	public void release(){
		if(0 != nativeThis){
			nativeRelease(nativeThis);
			nativeThis = 0;
		}
	}
	public DVCertificateRetrievalState getState(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetState(nativeThis);
	}
	public DVCertificateRetrievalReasonCode getReasonCode(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetReasonCode(nativeThis);
	}
	public String getPrivateKey(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetPrivateKey(nativeThis);
	}
	public String getCertificate(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetCertificate(nativeThis);
	}
	/**
	 * Returns no value; any outcome is read back afterwards through getState, getReasonCode,
	 * getPrivateKey and getCertificate.
	 */
	public void obtainCertificate(
			String username,
			String password,
			String sipDomain,
			String dvImAlias,
			String dvImPin,
			String dvUserHint
			){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 nativeObtainCertificate(nativeThis,
				username,
				password,
				sipDomain,
				dvImAlias,
				dvImPin,
				dvUserHint);
	}

    private native void nativeRelease(
            long These
        );
    private native DVCertificateRetrievalState nativeGetState(
            long These
        );
    private native DVCertificateRetrievalReasonCode nativeGetReasonCode(
            long These
        );
    private native String nativeGetPrivateKey(
            long These
        );
    private native String nativeGetCertificate(
            long These
        );
    private native void nativeObtainCertificate(
            long These,
			String username,
			String password,
			String sipDomain,
			String dvImAlias,
			String dvImPin,
			String dvUserHint
        );
}
