/*
 * Wraps a native object holding a call's current RTP activity figures (codec name, wire, payload
 * and protected payload data rates, packet and frame rates, jitter, jitter buffer delay, and loss
 * and restored packet fractions) behind CallRTPCurrentInfo. Each getter throws AlreadyReleased
 * when nativeThis is zero and otherwise forwards the handle to its own native method. release()
 * frees the native object once and zeroes the handle, and finalize() calls release() when the
 * object is collected.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CallRTPCurrentInfo;

/**
 * Information about a call's current activity.
 */
class CallRTPCurrentInfoImpl implements CallRTPCurrentInfo {
	protected long nativeThis;		// handle of the native object

	protected void finalize()
	{
		release();
	}
	
	public CallRTPCurrentInfoImpl() {
		super();
	}

	public void release() {
		// The zero check makes a second release, including the one from finalize(), do nothing
		// instead of freeing the handle twice.
		if (nativeThis != 0) {
			nativeRelease(nativeThis);
			nativeThis = 0;
		}
	}
	public String getCodec() {
		// Like every getter here, it rejects a zero handle with AlreadyReleased before any native
		// call.
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetCodec(nativeThis);
	}

	public double getWireDataRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetWireDataRate(nativeThis);
	}

	public double getPayloadDataRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPayloadDataRate(nativeThis);
	}

	public double getPacketRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPacketRate(nativeThis);
	}

	public double getFrameRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetFrameRate(nativeThis);
	}

	public double getJitter() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetJitter(nativeThis);
	}

	public double getJitterBufferDelay() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetJitterBufferDelay(nativeThis);
	}

	/**
	 * Loss and restored fractions are doubles returned without scaling; to show one as a
	 * percentage, multiply by 100, so 0.02 becomes 2%.
	 */
	public double getPacketLossFraction() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPacketLossFraction(nativeThis);
	}

	public double getRestoredPacketsFraction() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetRestoredPacketsFraction(nativeThis);
	}

	public double getProtectedPayloadDataRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetProtectedPayloadDataRate(nativeThis);
	}
	//////////////////////////////////////////////////////////////////////
	// JNI native methods.

	private native void nativeRelease(long nativeThis);
	private native String nativeGetCodec(long nativeThis);
	private native double nativeGetWireDataRate(long nativeThis);
	private native double nativeGetPayloadDataRate(long nativeThis);
	private native double nativeGetPacketRate(long nativeThis);
	private native double nativeGetFrameRate(long nativeThis);
	private native double nativeGetJitter(long nativeThis);
	private native double nativeGetJitterBufferDelay(long nativeThis);
	private native double nativeGetPacketLossFraction(long nativeThis);
	private native double nativeGetRestoredPacketsFraction(long nativeThis);
	private native double nativeGetProtectedPayloadDataRate(long nativeThis);
}
