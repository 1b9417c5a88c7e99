/*
 * Exposes a certificate held by native code through the Certificate interface, with each getter
 * passing the handle nativeThis to a matching native method. A handle of 0 marks the object as
 * released, and every accessor then throws AlreadyReleased instead of reaching native code.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.Certificate;

class CertificateImpl implements Certificate
{
	/**
	 * Native handle; 0 means released, and release zeroes it so the native object is freed at most
	 * once.
	 */
	protected long nativeThis;

	// Object overrides
    protected void finalize() {
        // Garbage collection frees the native object if release was never called; a second release
        // does nothing because the handle is already 0.
        release();
    }

	// Certificate overrides
	public void release(){
		if(0 != nativeThis){
			nativeRelease(nativeThis);
			nativeThis = 0;
		}
	}
	public String getSubject(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetSubject(nativeThis);
	}
	public String getIssuer(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetIssuer(nativeThis);
	}
	public String getSerial(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetSerial(nativeThis);
	}
	public String getValidFrom(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetValidFrom(nativeThis);
	}
	public String getValidUntil(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetValidUntil(nativeThis);
	}
	public String getThumbprint(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetThumbprint(nativeThis);
	}
	public Certificate getRootCertificate(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetRootCertificate(nativeThis);
	}
	public String getX509(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetX509(nativeThis);
	}
    /**
     * Returns the X.509 text, so unlike the default toString it throws AlreadyReleased after
     * release.
     */
    public String toString() {
        return getX509();
    }

    private native void nativeRelease(
            long These
        );
    private native String nativeGetSubject(
            long These
        );
    private native String nativeGetIssuer(
            long These
        );
    private native String nativeGetSerial(
            long These
        );
    private native String nativeGetValidFrom(
            long These
        );
    private native String nativeGetValidUntil(
            long These
        );
    private native String nativeGetThumbprint(
            long These
        );
    private native Certificate nativeGetRootCertificate(
            long These
        );
    private native String nativeGetX509(
            long These
        );
}
