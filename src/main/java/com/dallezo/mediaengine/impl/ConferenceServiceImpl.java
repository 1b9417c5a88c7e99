/*
 * Wraps a native conference service entry, returning its URI and type through the handle
 * nativeThis. release frees the native side once, and each getter throws AlreadyReleased
 * afterwards.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.ConferenceService;
import com.dallezo.mediaengine.DVConferenceServiceType;

class ConferenceServiceImpl implements ConferenceService
{
	protected long nativeThis;

	// Object overrides
    protected void finalize() {
        release();
    }

	// ConferenceService overrides
	public void release(){
		if(0 != nativeThis){
			nativeRelease(nativeThis);
			nativeThis = 0;
		}
	}
	public String getURI(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetURI(nativeThis);
	}
	public DVConferenceServiceType getType(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetType(nativeThis);
	}
    /**
     * Returns the URI, so it also throws AlreadyReleased once the object is released.
     */
    public String toString() {
        return getURI();
    }

    private native void nativeRelease(
            long These
        );
    private native String nativeGetURI(
            long These
        );
    private native DVConferenceServiceType nativeGetType(
            long These
        );
}
