/*
 * Exposes native text history settings as getter and setter pairs for autosave, history root and
 * document type, plus a read-only default history root. Each accessor throws AlreadyReleased once
 * the handle is 0; otherwise it reads from or writes to the native object directly, so Java keeps
 * no copy of any setting. release frees the native object once and zeroes the handle, and finalize
 * calls it for objects that were never released.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVTextDocumentType;
import com.dallezo.mediaengine.TextHistorySettings;

class TextHistorySettingsImpl implements TextHistorySettings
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
	
	public boolean getIsAutosaveEnabled() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		boolean result = nativeGetIsAutosaveEnabled(nativeThis);
		return result;
	}
	
	public void setIsAutosaveEnabled(boolean value) {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		nativeSetIsAutosaveEnabled(nativeThis, value);
	}
	
	/**
	 * Read-only here, unlike getHistoryRoot, which has a setter; both are fetched from native code
	 * on every call.
	 */
	public String getDefaultHistoryRoot() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetDefaultHistoryRoot(nativeThis);
		return result;
	}
	
	public String getHistoryRoot() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetHistoryRoot(nativeThis);
		return result;
	}
	
	/**
	 * The string goes to native code as given; Java does not check for null or empty values.
	 */
	public void setHistoryRoot(String value) {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		nativeSetHistoryRoot(nativeThis, value);
	}
	
	public DVTextDocumentType getDocumentType() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		DVTextDocumentType result = nativeGetDocumentType(nativeThis);
		return result;
	}
	
	public void setDocumentType(DVTextDocumentType value) {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		nativeSetDocumentType(nativeThis, value);
	}
	
	private native void nativeRelease(long nativeThis);
	
	private native boolean nativeGetIsAutosaveEnabled(long nativeThis);
	
	private native void nativeSetIsAutosaveEnabled(long nativeThis, boolean value);
	
	private native String nativeGetDefaultHistoryRoot(long nativeThis);
	
	private native String nativeGetHistoryRoot(long nativeThis);
	
	private native void nativeSetHistoryRoot(long nativeThis, String value);
	
	private native DVTextDocumentType nativeGetDocumentType(long nativeThis);
	
	private native void nativeSetDocumentType(long nativeThis, DVTextDocumentType value);
}
