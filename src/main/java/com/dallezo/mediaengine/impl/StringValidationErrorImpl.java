/*
 * Adds string-specific details to a native validation error and reuses the handle, release and
 * finalization inherited from ValidationErrorImpl. Each getter checks the inherited handle and
 * then forwards to its own native method.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.StringValidationError;

class StringValidationErrorImpl extends ValidationErrorImpl implements StringValidationError
{
	public String getValue() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetValue(nativeThis);
		return result;
	}
	
	/**
	 * The offset, like the other values here, comes back exactly as native code reports it, with
	 * no range check in Java.
	 */
	public int getOffset() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		int result = nativeGetOffset(nativeThis);
		return result;
	}
	
	public boolean getMustBeNonEmpty() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		boolean result = nativeGetMustBeNonEmpty(nativeThis);
		return result;
	}
	
	public int getMaxLength() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		int result = nativeGetMaxLength(nativeThis);
		return result;
	}
	
	private native String nativeGetValue(long nativeThis);
	
	private native int nativeGetOffset(long nativeThis);
	
	private native boolean nativeGetMustBeNonEmpty(long nativeThis);
	
	private native int nativeGetMaxLength(long nativeThis);
}
