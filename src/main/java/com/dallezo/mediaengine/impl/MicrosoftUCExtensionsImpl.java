/*
 * Wraps a native extensions object, answering telephony and audio-video capability queries and
 * classifying or normalizing dial strings. Each method rejects a zero handle with AlreadyReleased
 * and otherwise forwards to a single native method. release frees the native object once and
 * finalize calls it as a fallback.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.MicrosoftUCExtensions;

class MicrosoftUCExtensionsImpl implements MicrosoftUCExtensions
{
	/**
	 * Handle passed to every native call; zero marks the object as released.
	 */
	protected long nativeThis;

	protected void finalize() { release(); }
	@Override
	public void release() {
		if (nativeThis != 0)
			nativeRelease(nativeThis);
		nativeThis = 0;
	}

	@Override
	public boolean telephonyEnabled() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeTelephonyEnabled(nativeThis);
	}
	
	@Override
	public String normalizeDialString(String initialDialString) {
		if (nativeThis == 0) throw new AlreadyReleased();
		// The dial string is passed through as given; all normalization happens natively, and the
		// result is returned without any Java-side check.
		return nativeNormalizeDialString(nativeThis, initialDialString);
	}
	
	@Override
	public boolean isEmergencyDialString(String initialDialString) {
		if (nativeThis == 0) throw new AlreadyReleased();
		// Works on the raw input string, not on the result of normalizeDialString, unless the
		// caller passes that result in.
		return nativeIsEmergencyDialString(nativeThis, initialDialString);
	}

	@Override
	public boolean isAudioVideoEnabled() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeIsAudioVideoEnabled(nativeThis);
	}
	
	private native void nativeRelease(long nativeThis);
	private native boolean nativeTelephonyEnabled(long nativeThis);
	private native String nativeNormalizeDialString(long nativeThis, String initialDialString);
	private native boolean nativeIsEmergencyDialString(long nativeThis, String dialString);
	private native boolean nativeIsAudioVideoEnabled(long nativeThis);
}
