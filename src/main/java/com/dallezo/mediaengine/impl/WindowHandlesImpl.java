/*
 * Wraps a native list of Android Surface objects. add, remove and removeAll change the list in
 * native code, numWindowHandles and getWindowHandleByIndex read it, and each of these throws
 * AlreadyReleased once the handle is 0. The private fire methods notify listeners of an added or
 * removed surface by giving each a Runnable through EventDispatchHelper. Listener registration
 * uses only the Java list, so it keeps working after release.
 */
package com.dallezo.mediaengine.impl;

import android.view.Surface;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.WindowHandles;
import com.dallezo.mediaengine.WindowHandlesEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

class WindowHandlesImpl implements WindowHandles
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
	
	public int numWindowHandles() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		int result = nativeNumWindowHandles(nativeThis);
		return result;
	}
	
	/**
	 * Use together with numWindowHandles to walk the list; Java does not check the index before
	 * passing it to native code.
	 */
	public Surface getWindowHandleByIndex(int index) {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		Surface result = nativeGetWindowHandleByIndex(nativeThis, index);
		return result;
	}
	
	public void add(Surface WindowHandle) {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		nativeAdd(nativeThis, WindowHandle);
	}
	
	public void remove(Surface WindowHandle) {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		nativeRemove(nativeThis, WindowHandle);
	}
	
	public void removeAll() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		nativeRemoveAll(nativeThis);
	}
	
	/**
	 * A fire loop iterates over a snapshot, so listeners added or removed while it runs take
	 * effect from the next event on. Duplicates are kept, and each copy is called.
	 */
	private CopyOnWriteArrayList<WindowHandlesEventListener> listeners = new CopyOnWriteArrayList<WindowHandlesEventListener>();
	
	public void addEventListener(WindowHandlesEventListener listener) {
		listeners.add(listener);
	}
	
	public void removeEventListener(WindowHandlesEventListener listener) {
		listeners.remove(listener);
	}
	/**
	 * Builds one Runnable per listener that captures the surface, and hands it to
	 * EventDispatchHelper.dispatchCallback instead of calling the listener directly.
	 */
	private void fireOnWindowHandleAdded(final Surface WindowHandle) {
		for (final WindowHandlesEventListener eachListener : listeners) {
			WindowHandlesEventListener listener = eachListener;
			EventDispatchHelper.dispatchCallback(listener, new Runnable() {
				public void run() {
					listener.onWindowHandleAdded(WindowHandle);
				}
			});
		}
	}
	
	private void fireOnWindowHandleRemoved(final Surface WindowHandle) {
		for (final WindowHandlesEventListener eachListener : listeners) {
			WindowHandlesEventListener listener = eachListener;
			EventDispatchHelper.dispatchCallback(listener, new Runnable() {
				public void run() {
					listener.onWindowHandleRemoved(WindowHandle);
				}
			});
		}
	}
	
	private native void nativeRelease(long nativeThis);
	
	private native int nativeNumWindowHandles(long nativeThis);
	
	private native Surface nativeGetWindowHandleByIndex(long nativeThis, int index);
	
	private native void nativeAdd(long nativeThis, Surface WindowHandle);
	
	private native void nativeRemove(long nativeThis, Surface WindowHandle);
	
	private native void nativeRemoveAll(long nativeThis);
}
