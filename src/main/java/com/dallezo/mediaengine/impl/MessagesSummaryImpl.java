/*
 * Wraps native message counts, split into new or old and regular or urgent, behind the
 * MessagesSummary interface. Each getter rejects a zero handle with AlreadyReleased and otherwise
 * returns the native int unchanged.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.MessagesSummary;

class MessagesSummaryImpl implements MessagesSummary
{
	/**
	 * Zero means released, and release is the only place in this class that assigns the field.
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
	public int getNewRegular() {
		if (nativeThis == 0) throw new AlreadyReleased();
		// Counts come straight from native code; nothing here clamps them or checks for negative
		// values.
		return nativeGetNewRegular(nativeThis);
	}
	
	@Override
	public int getNewUrgent() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetNewUrgent(nativeThis);
	}
	
	@Override
	public int getOldRegular() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetOldRegular(nativeThis);
	}
	
	@Override
	public int getOldUrgent() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetOldUrgent(nativeThis);
	}

	private native void nativeRelease(long nativeThis);
	private native int nativeGetNewRegular(long nativeThis);
	private native int nativeGetNewUrgent(long nativeThis);
	private native int nativeGetOldRegular(long nativeThis);
	private native int nativeGetOldUrgent(long nativeThis);
}
