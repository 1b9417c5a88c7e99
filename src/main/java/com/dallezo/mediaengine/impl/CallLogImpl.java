/*
 * Provides a Java front for a native call log reached through a long handle. Counters, date bounds
 * and retention limits are read through guarded native calls. set, purge and query forward their
 * arguments unchanged, and query leaves filtering and ordering to native code, which returns the
 * matches as a CallInfo array. Each public method throws AlreadyReleased after release has zeroed
 * the handle, and finalize calls release, so the native log is freed at most once.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CallInfo;
import com.dallezo.mediaengine.CallLog;
import com.dallezo.mediaengine.DVCallLogFilter;
import com.dallezo.mediaengine.DVCallLogSortOrder;

import java.util.Date;

class CallLogImpl implements CallLog
{
	protected long nativeThis;

	@Override
	protected void finalize()
	{
		release();
	}

	@Override
	public void release()
	{
		if (nativeThis != 0)
			nativeRelease(nativeThis);
		nativeThis = 0;
	}

	@Override
	public int getEntries()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetEntries(nativeThis);
	}

	@Override
	public int getInboundCalls()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetInboundCalls(nativeThis);
	}

	@Override
	public int getOutboundCalls()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetOutboundCalls(nativeThis);
	}

	@Override
	public int getMissedCalls()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetMissedCalls(nativeThis);
	}

	@Override
	public Date getOldestEntryDate()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetOldestEntryDate(nativeThis);
	}

	@Override
	public Date getNewestEntryDate()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetNewestEntryDate(nativeThis);
	}

	@Override
	public int getMaxEntries()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetMaxEntries(nativeThis);
	}

	@Override
	public int getMaxAge()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetMaxAge(nativeThis);
	}

	@Override
	public void set(Integer maxEntries, Integer maxAge)
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		// The limits stay boxed Integer objects and are never unboxed here, so a null argument
		// reaches native code as null instead of failing in Java with a NullPointerException.
		nativeSet(nativeThis, maxEntries, maxAge);
	}

	@Override
	public void purge()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		nativePurge(nativeThis);
	}

	@Override
	public CallInfo[] query(DVCallLogFilter loFilter, DVCallLogSortOrder loOrder)
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		// Filter and sort order are forwarded without any Java-side check, so what a null filter
		// or order does is decided entirely by the native method.
		return nativeQuery(nativeThis, loFilter, loOrder);
	}
	
	private native void nativeRelease(long nativeThis);
	private native int nativeGetEntries(long nativeThis);
	private native int nativeGetInboundCalls(long nativeThis);
	private native int nativeGetOutboundCalls(long nativeThis);
	private native int nativeGetMissedCalls(long nativeThis);
	private native Date nativeGetOldestEntryDate(long nativeThis);
	private native Date nativeGetNewestEntryDate(long nativeThis);
	private native int nativeGetMaxEntries(long nativeThis);
	private native int nativeGetMaxAge(long nativeThis);
	private native void nativeSet(long nativeThis, Integer maxEntries, Integer maxAge);
	private native void nativePurge(long nativeThis);
	private native CallInfo[] nativeQuery(long nativeThis, DVCallLogFilter loFilter, DVCallLogSortOrder loOrder);
}
