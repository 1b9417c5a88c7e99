/*
 * Wraps a native validation error and reports the failing parameter's index and name plus a
 * DVValidationErrorCode; each getter checks the handle and forwards to native code.
 * StringValidationErrorImpl extends this class and reads the same protected handle.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVValidationErrorCode;
import com.dallezo.mediaengine.ValidationError;

class ValidationErrorImpl implements ValidationError
{
	protected long nativeThis;
	
	protected void finalize() {
		release();
	}
	
	/**
	 * Frees the native object once per handle, and zeroing the field makes subclass getters throw
	 * AlreadyReleased as well.
	 */
	public void release() {
		if (nativeThis != 0) {
			nativeRelease(nativeThis);
			nativeThis = 0;
		}
	}
	
	public int getParameterIndex() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		int result = nativeGetParameterIndex(nativeThis);
		return result;
	}
	
	public String getParameterName() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetParameterName(nativeThis);
		return result;
	}
	
	public DVValidationErrorCode getErrorCode() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		DVValidationErrorCode result = nativeGetErrorCode(nativeThis);
		return result;
	}
	
	private native void nativeRelease(long nativeThis);
	
	private native int nativeGetParameterIndex(long nativeThis);
	
	private native String nativeGetParameterName(long nativeThis);
	
	private native DVValidationErrorCode nativeGetErrorCode(long nativeThis);
}
