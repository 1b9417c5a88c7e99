/*
 * Wraps a native media-engine object behind the MediaEngine interface, following the same pattern
 * as the other wrappers. nativeThis holds the handle, each public method rejects a zero handle
 * with AlreadyReleased, and otherwise it forwards the call to a single private native method.
 * release frees the native object once and zeroes the handle, and finalize calls release as a
 * fallback.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVRemoteMode;
import com.dallezo.mediaengine.DebugLogging;
import com.dallezo.mediaengine.Endpoint;
import com.dallezo.mediaengine.HardwareCaps;
import com.dallezo.mediaengine.Licensing;
import com.dallezo.mediaengine.MediaEngine;
import com.dallezo.mediaengine.MediaEngineMode;

class MediaEngineImpl implements MediaEngine
{
	/**
	 * Native handle shared by every call; zero means released, and nothing in this class assigns a
	 * nonzero value.
	 */
	protected long nativeThis;

	/**
	 * Because release checks for zero and then clears the handle, this call does nothing if
	 * release already ran.
	 */
	protected void finalize() { release(); }
	@Override
	public void release() {
		if (nativeThis != 0)
			nativeRelease(nativeThis);
		nativeThis = 0;
	}

	@Override
	public String getVersion() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetVersion(nativeThis);
	}
	
	@Override
	public String getAppUserAgent() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetAppUserAgent(nativeThis);
	}
	
	@Override
	public String getBuildDate() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetBuildDate(nativeThis);
	}
	
	@Override
	public DVRemoteMode getRemoteMode() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetRemoteMode(nativeThis);
	}

	@Override
	public void initialize(String profile) {
		if (nativeThis == 0) throw new AlreadyReleased();
		// This class keeps no flag recording whether initialize has run, so it does not stop
		// terminate or any other call from running before initialize.
		nativeInitialize(nativeThis, profile);
	}

	@Override
	public void terminate() {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeTerminate(nativeThis);
	}
	
	@Override
	public String getApplicationProfile() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetApplicationProfile(nativeThis);
	}
	
	@Override
	public Licensing getLicensing() {
		if (nativeThis == 0) throw new AlreadyReleased();
		// These getters return objects that native code builds; release in this class does not
		// call release on them from Java, so each one must be released on its own.
		return nativeGetLicensing(nativeThis);
	}

	@Override
	public DebugLogging getDebugLogging() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetDebugLogging(nativeThis);
	}

	@Override
	public HardwareCaps getHardwareCaps() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetHardwareCaps(nativeThis);
	}
	
	@Override
	public Endpoint getEndpoint() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetEndpoint(nativeThis);
	}

	@Override
	public boolean isModeAllowed (MediaEngineMode mode) {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeIsModeAllowed(nativeThis, mode);
	}
	@Override
	public MediaEngineMode getRemoteModeConstraint() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetRemoteModeConstraint(nativeThis);
	}
	@Override
	public void setRemoteModeConstraint(MediaEngineMode mode) {
		if (nativeThis == 0) throw new AlreadyReleased();
		// The mode is forwarded without consulting isModeAllowed on the Java side.
		nativeSetRemoteModeConstraint(nativeThis, mode);
	}
	
	@Override
	public String getAppFilesPath() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetAppFilesPath(nativeThis);
	}
	@Override
	public void setAppFilesPath(String path) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetAppFilesPath(nativeThis, path);
	}
	
	/**
	 * Each native method takes the handle explicitly as its first argument.
	 */
	private native void nativeRelease(long nativeThis);
	private native String nativeGetAppUserAgent(long nativeThis);
	private native String nativeGetVersion(long nativeThis);
	private native String nativeGetBuildDate(long nativeThis);
	private native DVRemoteMode nativeGetRemoteMode(long nativeThis);
	private native void nativeInitialize(long nativeThis, String profile);
	private native void nativeTerminate(long nativeThis);
	private native String nativeGetApplicationProfile(long nativeThis);
	private native Licensing nativeGetLicensing(long nativeThis);
	private native DebugLogging nativeGetDebugLogging(long nativeThis);
	private native HardwareCaps	nativeGetHardwareCaps(long nativeThis);
	private native Endpoint nativeGetEndpoint(long nativeThis);

	private native boolean nativeIsModeAllowed(long nativeThis, MediaEngineMode mode);
	private native MediaEngineMode nativeGetRemoteModeConstraint(long nativeThis);
	private native void nativeSetRemoteModeConstraint(long nativeThis, MediaEngineMode mode);
	private native String nativeGetAppFilesPath(long nativeThis);
	private native void nativeSetAppFilesPath(long nativeThis, String path);
}
