/*
 * Wraps a native collection of validation errors, together with the id and name of the interface
 * and method they belong to. Callers read numValidationErrors and then fetch each entry with
 * getValidationErrorByIndex. Every call checks the handle first and throws AlreadyReleased once
 * release or finalization has zeroed it.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.ValidationError;
import com.dallezo.mediaengine.ValidationErrors;

class ValidationErrorsImpl implements ValidationErrors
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
	
	public int numValidationErrors() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		int result = nativeNumValidationErrors(nativeThis);
		return result;
	}
	
	/**
	 * The index goes to native code with no range check in Java, and the returned ValidationError
	 * object comes from native code as well.
	 */
	public ValidationError getValidationErrorByIndex(int i) {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		ValidationError result = nativeGetValidationErrorByIndex(nativeThis, i);
		return result;
	}
	
	public String getInterfaceID() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetInterfaceID(nativeThis);
		return result;
	}
	
	public String getInterfaceName() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetInterfaceName(nativeThis);
		return result;
	}
	
	/**
	 * The method is identified both by this numeric id and by getMethodName, in the same way
	 * getInterfaceID and getInterfaceName identify the interface.
	 */
	public int getMethodID() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		int result = nativeGetMethodID(nativeThis);
		return result;
	}
	
	public String getMethodName() {
		if (nativeThis == 0) {
			throw new AlreadyReleased();
		}
		String result = nativeGetMethodName(nativeThis);
		return result;
	}
	
	private native void nativeRelease(long nativeThis);
	
	private native int nativeNumValidationErrors(long nativeThis);
	
	private native ValidationError nativeGetValidationErrorByIndex(long nativeThis, int i);
	
	private native String nativeGetInterfaceID(long nativeThis);
	
	private native String nativeGetInterfaceName(long nativeThis);
	
	private native int nativeGetMethodID(long nativeThis);
	
	private native String nativeGetMethodName(long nativeThis);
}
