/*
 * Wraps a native text messaging object. sendMsg, editMsg and the getMsg readers go straight to
 * native code with the handle and a message id. Incoming messages, edits and history saves reach
 * Java listeners through the private fire methods, which give each registered listener a callback
 * through EventDispatchHelper. Adding and removing listeners touches only the Java list, so it
 * keeps working after release.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVTextHistoryError;
import com.dallezo.mediaengine.TextHistory;
import com.dallezo.mediaengine.TextManager;
import com.dallezo.mediaengine.TextManagerEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

class TextManagerImpl implements TextManager
{
	protected long nativeThis;
	
	protected void finalize() {
		release();
	}
	
	public void release() {
		if (nativeThis != 0) {
			nativeRelease(nativeThis);
			nativeThis = 0;
		}
	}
	
	public int sendMsg(String msg) {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		int result = nativeSendMsg(nativeThis, msg);
		return result;
	}
	
	public void editMsg(int _id, String newText) {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		nativeEditMsg(nativeThis, _id, newText);
	}
	
	public String getMsgAuthor(int _id) {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetMsgAuthor(nativeThis, _id);
		return result;
	}
	
	public String getMsgTime(int _id) {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetMsgTime(nativeThis, _id);
		return result;
	}
	
	public String getMsgText(int _id) {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetMsgText(nativeThis, _id);
		return result;
	}
	
	/**
	 * Firing iterates over a snapshot of this copy-on-write list, so a listener added or removed
	 * during a fire loop does not change that loop. Adding the same listener twice gives it two
	 * callbacks per event, while one removeEventListener call drops only one of those copies.
	 */
	private CopyOnWriteArrayList<TextManagerEventListener> listeners = new CopyOnWriteArrayList<TextManagerEventListener>();
	
	public void addEventListener(TextManagerEventListener listener) {
		listeners.add(listener);
	}
	
	public void removeEventListener(TextManagerEventListener listener) {
		listeners.remove(listener);
	}
	/**
	 * Does not call onIncomingMsg itself. It wraps each listener's call, with the captured
	 * arguments, in a Runnable and passes it to EventDispatchHelper.dispatchCallback along with
	 * that listener; the other two fire methods follow the same pattern.
	 */
	private void fireOnIncomingMsg(final String author, final int _id, final String msg) {
		for (final TextManagerEventListener eachListener : listeners) {
			// A per-iteration local that is effectively final, so the anonymous Runnable can
			// capture it.
			TextManagerEventListener listener = eachListener;
			EventDispatchHelper.dispatchCallback(listener, new Runnable() {
				public void run() {
					listener.onIncomingMsg(author, _id, msg);
				}
			});
		}
	}
	
	private void fireOnIncomingMsgEdited(final int _id, final String newText) {
		for (final TextManagerEventListener eachListener : listeners) {
			TextManagerEventListener listener = eachListener;
			EventDispatchHelper.dispatchCallback(listener, new Runnable() {
				public void run() {
					listener.onIncomingMsgEdited(_id, newText);
				}
			});
		}
	}
	
	private void fireOnHistorySave(final DVTextHistoryError stat, final TextHistory result) {
		for (final TextManagerEventListener eachListener : listeners) {
			TextManagerEventListener listener = eachListener;
			EventDispatchHelper.dispatchCallback(listener, new Runnable() {
				public void run() {
					listener.onHistorySave(stat, result);
				}
			});
		}
	}
	
	private native void nativeRelease(long nativeThis);
	
	private native int nativeSendMsg(long nativeThis, String msg);
	
	private native void nativeEditMsg(long nativeThis, int _id, String newText);
	
	private native String nativeGetMsgAuthor(long nativeThis, int _id);
	
	private native String nativeGetMsgTime(long nativeThis, int _id);
	
	private native String nativeGetMsgText(long nativeThis, int _id);
}
