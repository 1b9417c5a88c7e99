/*
 * Forwards camera-related queries and commands for a chosen video source ID to native code:
 * capability checks, start, stop and step commands, source selection, and preset store and
 * activate. A single native handle in nativeThis is passed as the first argument to every native
 * method. The public methods throw AlreadyReleased once release or finalize has set that handle to
 * zero. No argument is validated in Java; IDs, paths, modes and preset numbers are passed to
 * native code unchanged.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVFECCVideoMode;
import com.dallezo.mediaengine.FECCManager;

class FECCManagerImpl implements FECCManager {

	/**
	 * Zero marks this object as released, and every method that needs native code then throws
	 * instead of calling it.
	 */
	protected long nativeThis;
	/**
	 * Frees the native side of an object that is collected without an explicit release. After an
	 * explicit release it does nothing, because the handle is already zero.
	 */
	@Override
	protected void finalize() {
		release();
	}

	/**
	 * Clearing the handle after the native call makes repeated calls safe: later calls see zero
	 * and skip nativeRelease.
	 */
	@Override
	public void release() {
		if (nativeThis != 0)
			nativeRelease(nativeThis);
		nativeThis = 0;
	}

	/**
	 * Java bytes are signed, so a native count above 127 arrives as a negative value. Callers that
	 * need the count should use getPresetsNum() & 0xFF.
	 */
	@Override
	public byte getPresetsNum() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetPresetsNum(nativeThis);
	}

	@Override
	public byte getDefaultVideoSourceID() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetDefaultVideoSourceID(nativeThis);
	}

	/**
	 * This and the other capability checks take a source ID, as listed by getVideoSourceIDs, and
	 * return the native answer for that one source.
	 */
	@Override
	public boolean isPanSupported(byte videoSourceID) {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeIsPanSupported(nativeThis, videoSourceID);
	}

	@Override
	public boolean isTiltSupported(byte videoSourceID) {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeIsTiltSupported(nativeThis, videoSourceID);
	}

	@Override
	public boolean isZoomSupported(byte videoSourceID) {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeIsZoomSupported(nativeThis, videoSourceID);
	}

	@Override
	public boolean isFocusSupported(byte videoSourceID) {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeIsFocusSupported(nativeThis, videoSourceID);
	}

	@Override
	public boolean isMotionVideoSupported(byte videoSourceID) {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeIsMotionVideoSupported(nativeThis, videoSourceID);
	}

	@Override
	public boolean isNormalResolutionSISupported(byte videoSourceID) {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeIsNormalResolutionSISupported(nativeThis, videoSourceID);
	}

	@Override
	public boolean isDoubleResolutionSISupported(byte videoSourceID) {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeIsDoubleResolutionSISupported(nativeThis, videoSourceID);
	}

	/**
	 * path is forwarded as an int without any interpretation in Java.
	 */
	@Override
	public void sendCommandPTZF(byte videoSourceID, int path) {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		nativeSendCommandPTZF(nativeThis, videoSourceID, path);
	}

	/**
	 * Start and stop take only the source ID. Any pairing between them is left entirely to native
	 * code.
	 */
	@Override
	public void sendCommandPTZFStart(byte videoSourceID) {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		nativeSendCommandPTZFStart(nativeThis, videoSourceID);
	}

	@Override
	public void sendCommandPTZFStop(byte videoSourceID) {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		nativeSendCommandPTZFStop(nativeThis, videoSourceID);
	}

	/**
	 * mode is passed to native code as-is; there is no null check in Java.
	 */
	@Override
	public void sendCommandSelectVideoSource(byte videoSourceID, DVFECCVideoMode mode) {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		nativeSendCommandSelectVideoSource(nativeThis, videoSourceID, mode);
	}

	/**
	 * The preset byte is passed to native code, whose parameter is named videoSourceID.
	 */
	@Override
	public void sendCommandStorePreset(byte preset) {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		nativeSendCommandStorePreset(nativeThis, preset);
	}

	@Override
	public void sendCommandActivatePreset(byte preset) {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		nativeSendCommandActivatePreset(nativeThis, preset);
	}

	/**
	 * Returns the byte array produced by native code. Each element is a source ID accepted by the
	 * per-source methods.
	 */
	@Override
	public byte[] getVideoSourceIDs() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetVideoSourceIDs(nativeThis);
	}

	/**
	 * Looks up the display string for one source ID through native code on each call.
	 */
	@Override
	public String videoSourceName(byte videoSourceID) {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeVideoSourceName(nativeThis, videoSourceID);
	}

	/**
	 * Reached only from release, with a nonzero handle.
	 */
	private native void nativeRelease(long nativeThis);
	private native byte nativeGetPresetsNum(long nativeThis);
	private native byte nativeGetDefaultVideoSourceID(long nativeThis);
	private native boolean nativeIsPanSupported(long nativeThis, byte videoSourceID);
	private native boolean nativeIsTiltSupported(long nativeThis, byte videoSourceID);
	private native boolean nativeIsZoomSupported(long nativeThis, byte videoSourceID);
	private native boolean nativeIsFocusSupported(long nativeThis, byte videoSourceID);
	private native boolean nativeIsMotionVideoSupported(long nativeThis, byte videoSourceID);
	private native boolean nativeIsNormalResolutionSISupported(long nativeThis, byte videoSourceID);
	private native boolean nativeIsDoubleResolutionSISupported(long nativeThis, byte videoSourceID);
	private native void nativeSendCommandPTZF(long nativeThis, byte videoSourceID, int path);
	private native void nativeSendCommandPTZFStart(long nativeThis, byte videoSourceID);
	private native void nativeSendCommandPTZFStop(long nativeThis, byte videoSourceID);
	private native void nativeSendCommandSelectVideoSource(long nativeThis, byte nVideoSource, DVFECCVideoMode cameraVideoMode);
	/**
	 * Its second parameter receives the preset number from sendCommandStorePreset, despite its
	 * name.
	 */
	private native void nativeSendCommandStorePreset(long nativeThis, byte videoSourceID);
	/**
	 * As with storing, the value passed in is the preset number from sendCommandActivatePreset.
	 */
	private native void nativeSendCommandActivatePreset(long nativeThis, byte videoSourceID);
	private native byte[] nativeGetVideoSourceIDs(long nativeThis);
	private native String nativeVideoSourceName(long nativeThis, byte videoSourceID);
}
