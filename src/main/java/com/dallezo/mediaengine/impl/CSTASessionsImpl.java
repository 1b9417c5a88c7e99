/*
 * Wraps a native CSTA session collection behind a long handle. Each public method other than the
 * listener ones first checks the handle, throws AlreadyReleased once it is zero, and otherwise
 * forwards to a native method of the same name. release frees the native object and then zeroes
 * the handle, and finalize calls release, so the native object is freed at most once whichever
 * runs first. Event listeners are kept only on the Java side in a copy-on-write list and are
 * notified through EventDispatchHelper, with one Runnable per listener.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CSTASession;
import com.dallezo.mediaengine.CSTASessions;
import com.dallezo.mediaengine.CSTASessionsEventListener;
import com.dallezo.mediaengine.Call;

import java.util.concurrent.CopyOnWriteArrayList;

class CSTASessionsImpl implements CSTASessions
{
	/**
	 * Address of the native peer. Zero means released, and every forwarding method tests it before
	 * use.
	 */
	protected long nativeThis;

	@Override
	protected void finalize()
	{
		release();
	}

	@Override
	public void release()
	{
		// Clearing the handle after the native call turns a second release, including the one from
		// finalize, into a no-op instead of a double free.
		if (nativeThis != 0) nativeRelease(nativeThis);
		nativeThis = 0;
	}

	@Override
	public int numCSTASessions()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeNumCSTASessions(nativeThis);
	}

	@Override
	public CSTASession getCSTASessionById(String lsCallId)
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetCSTASessionById(nativeThis, lsCallId);
	}

	@Override
	public CSTASession getCSTASessionByIndex(int loIndex)
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetCSTASessionByIndex(nativeThis, loIndex);
	}

	@Override
	public boolean getCSTAEnabled()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetCSTAEnabled(nativeThis);
	}

	@Override
	public void setCSTASettings(boolean lbEnabled)
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetCSTASettings(nativeThis, lbEnabled);
	}

	@Override
	public CSTASession createNewCSTASession(String lsTheirAddress)
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeCreateNewCSTASession(nativeThis, lsTheirAddress);
	}

	@Override
	public CSTASession createCSTASessionForCall(Call loCall)
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeCreateCSTASessionForCall(nativeThis, loCall);
	}

	@Override
	public void removeTerminatedCSTASessions()
	{
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeRemoveTerminatedCSTASessions(nativeThis);		
	}

	/**
	 * Copy-on-write lets the fire methods iterate over a snapshot, so a listener added or removed
	 * during dispatch neither throws nor changes the current round. add keeps duplicates, so a
	 * listener registered twice is called twice, and remove drops only one occurrence.
	 */
	private CopyOnWriteArrayList<CSTASessionsEventListener> listeners = new CopyOnWriteArrayList<CSTASessionsEventListener>();
	@Override
	public void addEventListener(CSTASessionsEventListener listener) { listeners.add(listener); }
	@Override
	public void removeEventListener(CSTASessionsEventListener listener) { listeners.remove(listener); }
	private void fireOnCSTASessionCreated(final CSTASession pCSTASession) 
	{
		for (final CSTASessionsEventListener listener : listeners)
		{
			// Each listener gets its own Runnable, with the session captured as a final variable,
			// and EventDispatchHelper decides where and when that Runnable runs.
			EventDispatchHelper.dispatchCallback(listener, new Runnable() { public void run() {listener.onCSTASessionCreated(pCSTASession); } } );
		}
	}

	private void fireOnCSTASessionRemoved(final CSTASession pCSTASession) 
	{
		for (final CSTASessionsEventListener listener : listeners)
		{
			EventDispatchHelper.dispatchCallback(listener, new Runnable() { public void run() {listener.onCSTASessionRemoved(pCSTASession); } } );
		}
	}

	private native void nativeRelease(long nativeThis);
	private native int nativeNumCSTASessions(long nativeThis);
	private native CSTASession nativeGetCSTASessionById(long nativeThis, String lsCallId);
	private native CSTASession nativeGetCSTASessionByIndex(long nativeThis, int loIndex);
	private native boolean nativeGetCSTAEnabled(long nativeThis);
	private native void nativeSetCSTASettings(long nativeThis, boolean lbEnabled);
	private native CSTASession nativeCreateNewCSTASession(long nativeThis, String lsTheirAddress);
	private native CSTASession nativeCreateCSTASessionForCall(long nativeThis, Call loCall);
	private native void nativeRemoveTerminatedCSTASessions(long nativeThis);
}
