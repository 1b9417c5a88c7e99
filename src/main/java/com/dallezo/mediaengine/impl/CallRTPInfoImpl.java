/*
 * Wraps a native collection of per-stream RTP information for a call, letting callers count the
 * streams, fetch one by string id or by index, and read an overall call quality value. Every
 * accessor checks nativeThis first and throws AlreadyReleased after release(). release() frees the
 * native object once, and finalize() calls it, which does nothing if it has already run.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CallRTPInfo;
import com.dallezo.mediaengine.CallRTPStreamInfo;

/**
 * Information about RTP streams in a call.
 */
class CallRTPInfoImpl implements CallRTPInfo {
	protected long nativeThis;		// handle of the native object

	protected void finalize()
	{
		release();
	}
	
	public CallRTPInfoImpl() {
		super();
	}

	public void release() {
		if (nativeThis != 0) {
			nativeRelease(nativeThis);
			nativeThis = 0;
		}
	}
	public int numCallRTPInfo() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeNumCallRTPInfo(nativeThis);
	}

	public CallRTPStreamInfo getCallRTPInfoById(String id) {
		if (0 == nativeThis) throw new AlreadyReleased();
		// The id goes to native code without any check in Java.
		return nativeGetCallRTPInfoById(nativeThis, id);
	}

	public CallRTPStreamInfo getCallRTPInfoByIndex(int index) {
		if (0 == nativeThis) throw new AlreadyReleased();
		// Java does no bounds check on index; to visit every stream, loop from 0 to
		// numCallRTPInfo() minus 1.
		return nativeGetCallRTPInfoByIndex(nativeThis, index);
	}

	public int getCallQuality() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetCallQuality(nativeThis);
	}
	//////////////////////////////////////////////////////////////////////
	// JNI native methods.

	private native void nativeRelease(long nativeThis);
	private native int nativeNumCallRTPInfo(long nativeThis);
	private native CallRTPStreamInfo nativeGetCallRTPInfoById(long nativeThis, String id);
	private native CallRTPStreamInfo nativeGetCallRTPInfoByIndex(long nativeThis, int index);
	private native int nativeGetCallQuality(long nativeThis);
}
