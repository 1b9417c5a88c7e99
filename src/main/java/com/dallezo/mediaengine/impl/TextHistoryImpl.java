/*
 * Wraps a native text history whose only operation, save, returns a DVTextHistoryError status from
 * native code. Calls after release or finalization throw AlreadyReleased, and release frees the
 * native object once per handle.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVTextHistoryError;
import com.dallezo.mediaengine.TextHistory;

class TextHistoryImpl implements TextHistory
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
	
	public DVTextHistoryError save() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		DVTextHistoryError result = nativeSave(nativeThis);
		return result;
	}
	
	private native void nativeRelease(long nativeThis);
	
	private native DVTextHistoryError nativeSave(long nativeThis);
}
