/*
 * Reads and changes codec choices kept by a native object: the available and offered audio and
 * video codecs as strings, plus the G729AnnexB flag. Each method checks the handle nativeThis and
 * forwards to the matching native method, throwing AlreadyReleased once release has set the handle
 * to 0.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CodecSettings;

class CodecSettingsImpl implements CodecSettings
{
	/**
	 * Native handle; 0 means released, and release zeroes it so the native object is freed at most
	 * once.
	 */
	protected long nativeThis;

	// Object overrides
    protected void finalize() {
        // Garbage collection frees the native object if release was never called; repeating
        // release has no effect.
        release();
    }

	// CodecSettings overrides
	public void release(){
		if(0 != nativeThis){
			nativeRelease(nativeThis);
			nativeThis = 0;
		}
	}
	public String getAvailableAudioCodecs(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetAvailableAudioCodecs(nativeThis);
	}
	public String getAvailableVideoCodecs(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetAvailableVideoCodecs(nativeThis);
	}
	public String getOfferedAudioCodecs(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetOfferedAudioCodecs(nativeThis);
	}
	public String getOfferedVideoCodecs(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetOfferedVideoCodecs(nativeThis);
	}
	public boolean getOfferedG729AnnexB(){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 return nativeGetOfferedG729AnnexB(nativeThis);
	}
	/**
	 * Both lists go to native code in a single call, so to change only one, a caller can pass the
	 * other's current value as read from its getter.
	 */
	public void setOfferedCodecs(
			String audioCodecs,
			String videoCodecs
			){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 nativeSetOfferedCodecs(nativeThis,
				audioCodecs,
				videoCodecs);
	}
	/**
	 * Checked against the handle like every other setter, so it throws AlreadyReleased after
	 * release rather than being ignored.
	 */
	public void setOfferedG729AnnexB(
			boolean value
			){
		 if(0 == nativeThis){
		     throw new AlreadyReleased();
		 }
		 nativeSetOfferedG729AnnexB(nativeThis,
				value);
	}

    private native void nativeRelease(
            long These
        );
    private native String nativeGetAvailableAudioCodecs(
            long These
        );
    private native String nativeGetAvailableVideoCodecs(
            long These
        );
    private native String nativeGetOfferedAudioCodecs(
            long These
        );
    private native String nativeGetOfferedVideoCodecs(
            long These
        );
    private native boolean nativeGetOfferedG729AnnexB(
            long These
        );
    private native void nativeSetOfferedCodecs(
            long These,
			String audioCodecs,
			String videoCodecs
        );
    private native void nativeSetOfferedG729AnnexB(
            long These,
			boolean value
        );
}
