/*
 * Receives Android SurfaceHolder lifecycle callbacks and forwards each one to a native method,
 * together with the holder and the stored handle. surfaceChanged also forwards the new format,
 * width and height.
 */
package com.dallezo.mediaengine.impl;

import android.view.SurfaceHolder;

class SurfaceHolderCallbackHelper implements SurfaceHolder.Callback
{
	/**
	 * Handle passed to every callback; nothing in this class reads it for any other purpose or
	 * changes it.
	 */
	private long nativeThis;
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		nativeSurfaceCreated(nativeThis, holder);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		nativeSurfaceChanged(nativeThis, holder, format, width, height);
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		nativeSurfaceDestroyed(nativeThis, holder);
	}
	
	private native void nativeSurfaceCreated(long nativeThis, SurfaceHolder holder);
	
	private native void nativeSurfaceChanged(long nativeThis, SurfaceHolder holder, int format, int width, int height);
	
	private native void nativeSurfaceDestroyed(long nativeThis, SurfaceHolder holder);
}
