/*
 * Forwards each legacy Camera preview frame and its camera to native code, together with the
 * native handle kept in nativeThis.
 */
package com.dallezo.mediaengine.impl;

import android.hardware.Camera;

class CameraCallbackHelper implements Camera.PreviewCallback
{
	private long nativeThis;
	
	private CameraCallbackHelper(){}
	@Override
	public void onPreviewFrame(byte [] data, Camera cam){
		nativeOnPreviewFrame(nativeThis, data, cam);
	}
	
    private native void nativeOnPreviewFrame(long These, byte [] data, Camera cam);
}
