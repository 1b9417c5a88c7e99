/*
 * Passes debug logging calls (reading or replacing a configuration string and writing one log
 * entry) to a native object held in nativeThis. After release, each of these throws
 * AlreadyReleased.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVLogLevel;
import com.dallezo.mediaengine.DebugLogging;

class DebugLoggingImpl implements DebugLogging {
	
	/**
	 * Native address. Zero means released, and the three public calls check for that first.
	 */
	protected long nativeThis;
	
	/**
	 * Runs when the object is garbage-collected and frees the native side unless release has
	 * already zeroed the handle.
	 */
	protected void finalize() {
		release();
	}

	public void release() {
		if (nativeThis != 0) {
			nativeRelease(nativeThis);
			nativeThis = 0;
		}
	}
	
	public String getConfiguration() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetConfiguration(nativeThis);
	}

	public void setConfiguration(String configuration) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetConfiguration(nativeThis, configuration);
	}

	public void log(DVLogLevel logLevel, String componentName, String message) {
		if (nativeThis == 0) throw new AlreadyReleased();
		// The level, component name and message are forwarded unchanged; Java does not filter by
		// level.
		nativeLog(nativeThis, logLevel, componentName, message);
	}

	private native String nativeGetConfiguration(long nativeThis);

	private native void nativeSetConfiguration(long nativeThis, String config);

	private native void nativeLog(long nativeThis, DVLogLevel debugLevel, String componentName, String message);

	private native void nativeRelease(long nativeThis);
	
}
