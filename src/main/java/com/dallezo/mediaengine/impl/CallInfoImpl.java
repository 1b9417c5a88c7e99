/*
 * Gives a read-mostly view of one call record held by native code and reached through a long
 * handle. Each accessor throws AlreadyReleased once the handle is zero; otherwise it passes the
 * handle to the matching native method and returns that method's result as is. Only three calls
 * change state: setSynchronizationPending and setMetaData write back to the native record, and
 * deleteFromCallLog acts on the call log while leaving this wrapper's handle untouched. release
 * frees the peer once and zeroes the handle, and finalize calls release as a fallback.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CallInfo;
import com.dallezo.mediaengine.CallMediaInfo;
import com.dallezo.mediaengine.CallRTPInfo;
import com.dallezo.mediaengine.CallSignalingInfo;
import com.dallezo.mediaengine.DVCallReasonCode;
import com.dallezo.mediaengine.DVCallType;

import java.util.Date;

class CallInfoImpl implements CallInfo
{
	/**
	 * Native peer handle. It is zero after release, and the guard in every public method depends
	 * on that.
	 */
	protected long nativeThis;

	@Override
	protected void finalize()
	{
		// Java may run finalization long after last use or not at all, so callers who need timely
		// cleanup should call release themselves. The zero check stops the two paths from freeing
		// twice.
		release();
	}
	
	@Override
	public void release()
	{
		if (nativeThis != 0)
			nativeRelease(nativeThis);
		// The handle is zeroed unconditionally, so later calls hit AlreadyReleased instead of
		// passing a freed address to native code.
		nativeThis = 0;
	}
	@Override
	public String getCallID()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetCallID(nativeThis);
	}

	@Override
	public DVCallType getType()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetType(nativeThis);
	}

	@Override
	public String getRemoteDisplayName()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetRemoteDisplayName(nativeThis);
	}

	@Override
	public String getRemoteURL()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetRemoteURL(nativeThis);
	}

	@Override
	public String getRemoteContact()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetRemoteContact(nativeThis);
	}

	@Override
	public String getLocalDisplayName()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetLocalDisplayName(nativeThis);
	}

	@Override
	public String getLocalURL()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetLocalURL(nativeThis);
	}

	@Override
	public Date getStartTime()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		// The Date comes straight from the native method, with no conversion or null check on the
		// Java side, and the same holds for the accept and end times.
		return nativeGetStartTime(nativeThis);
	}

	@Override
	public Date getAcceptTime()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetAcceptTime(nativeThis);
	}

	@Override
	public Date getEndTime()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetEndTime(nativeThis);
	}

	@Override
	public DVCallReasonCode getEndReasonCode()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetEndReasonCode(nativeThis);
	}

	@Override
	public CallSignalingInfo getSignalingInfo()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetSignalingInfo(nativeThis);
	}

	@Override
	public CallRTPInfo getRTPInfo()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetRTPInfo(nativeThis);
	}

	@Override
	public CallMediaInfo getMediaInfo()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetMediaInfo(nativeThis);
	}

	@Override
	public void deleteFromCallLog()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		// Only the handle check runs before the native delete. nativeThis is not cleared, so this
		// object still passes the guard afterwards and still needs release to free its peer.
		nativeDeleteFromCallLog(nativeThis);
	}

	@Override
	public String getPreviousCallID()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetPreviousCallID(nativeThis);
	}

	@Override
	public boolean getRemoteSupportsTransfer()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetRemoteSupportsTransfer(nativeThis);
	}

	@Override
	public boolean getSynchronizationPending()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetSynchronizationPending(nativeThis);
	}

	@Override
	public void setSynchronizationPending(boolean synchronizationPending)
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		// The flag is written through to the native record, and getSynchronizationPending reads it
		// back from there, because nothing is cached in Java.
		nativeSetSynchronizationPending(nativeThis, synchronizationPending);
	}

	@Override
	public String getMetaData()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetMetaData(nativeThis);
	}

	@Override
	public void setMetaData(String metaData)
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		// The metadata string is passed through unchanged. Any null handling or length limit is
		// left to the native side.
		nativeSetMetaData(nativeThis, metaData);
	}

	@Override
	public boolean getSecured()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetSecured(nativeThis);
	}
	
	private native void nativeRelease(long nativeThis);
	private native String nativeGetCallID(long nativeThis);
	private native DVCallType nativeGetType(long nativeThis);
	private native String nativeGetRemoteDisplayName(long nativeThis);
	private native String nativeGetRemoteURL(long nativeThis);
	private native String nativeGetRemoteContact(long nativeThis);
	private native String nativeGetLocalDisplayName(long nativeThis);
	private native String nativeGetLocalURL(long nativeThis);
	private native Date nativeGetStartTime(long nativeThis);
	private native Date nativeGetAcceptTime(long nativeThis);
	private native Date nativeGetEndTime(long nativeThis);
	private native DVCallReasonCode nativeGetEndReasonCode(long nativeThis);
	private native CallSignalingInfo nativeGetSignalingInfo(long nativeThis);
	private native CallRTPInfo nativeGetRTPInfo(long nativeThis);
	private native CallMediaInfo nativeGetMediaInfo(long nativeThis);
	private native void nativeDeleteFromCallLog(long nativeThis);
	private native String nativeGetPreviousCallID(long nativeThis);
	private native boolean nativeGetRemoteSupportsTransfer(long nativeThis);
	private native boolean nativeGetSynchronizationPending(long nativeThis);
	private native void nativeSetSynchronizationPending(long nativeThis, boolean synchronizationPending);
	private native String nativeGetMetaData(long nativeThis);
	private native void nativeSetMetaData(long nativeThis, String metaData);
	private native boolean nativeGetSecured(long nativeThis);
}
