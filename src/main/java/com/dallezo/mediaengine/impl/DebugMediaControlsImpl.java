/*
 * Reads and toggles native audio processing settings (echo and noise suppression, automatic gain
 * control, echo cancellation) and reads two measurements. Every getter and setter checks the
 * handle in nativeThis and throws AlreadyReleased once release has cleared it.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVInputLoudnessState;
import com.dallezo.mediaengine.DebugMediaControls;

class DebugMediaControlsImpl implements DebugMediaControls {
	
	/**
	 * Native address; zero after release. Each public method except release tests it before
	 * calling native.
	 */
	protected long nativeThis;
	
	/**
	 * Runs when the object is garbage-collected and frees the native side if no caller did.
	 * Because release zeroes the handle, it never frees twice.
	 */
	protected void finalize() {
		release();
	}

	public void release() {
		// Clearing the handle after the free makes release idempotent, and later getters then
		// throw instead of using a freed address.
		if (nativeThis != 0) {
			nativeRelease(nativeThis);
			nativeThis = 0;
		}
	}

	public boolean getEchoSuppression() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetEchoSuppression(nativeThis);
	}

	/**
	 * Despite its name, the boolean parameter is just the new on or off state passed to native.
	 * The same holds for the other setters here.
	 */
	public void setEchoSuppression(boolean newList) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetEchoSuppression(nativeThis, newList);
	}

	public boolean getNoiseSuppression() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetNoiseSuppression(nativeThis);
	}

	public void setNoiseSuppression(boolean newList) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetNoiseSuppression(nativeThis, newList);
	}

	public boolean getAGC() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetAGC(nativeThis);
	}

	public void setAGC(boolean newVal) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetAGC(nativeThis, newVal);
	}

	public boolean getJustEchoCancellation() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetJustEchoCancellation(nativeThis);
	}

	public void setJustEchoCancellation(boolean newList) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetJustEchoCancellation(nativeThis, newList);
	}

	/**
	 * Returns an int computed natively. Java applies no scaling or range check.
	 */
	public int getAverageBackgroundLevel() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetAverageBackgroundLevel(nativeThis);
	}

	/**
	 * The loudness state enum is built and returned by the native side.
	 */
	public DVInputLoudnessState getLoudnessState() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetLoudnessState(nativeThis);
	}

	private native boolean nativeGetEchoSuppression(long nativeThis);

	private native void nativeSetEchoSuppression(long nativeThis, boolean val);

	private native boolean nativeGetNoiseSuppression(long nativeThis);

	private native void nativeSetNoiseSuppression(long nativeThis, boolean val);

	private native boolean nativeGetAGC(long nativeThis);

	private native void nativeSetAGC(long nativeThis, boolean val);

	private native boolean nativeGetJustEchoCancellation(long nativeThis);

	private native void nativeSetJustEchoCancellation(long nativeThis, boolean val);

	private native int nativeGetAverageBackgroundLevel(long nativeThis);

	private native DVInputLoudnessState nativeGetLoudnessState(long nativeThis);

	private native void nativeRelease(long nativeThis);
}
