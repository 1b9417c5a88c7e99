/*
 * Forwards camera lifecycle events and each captured preview frame to native code, passing the
 * stored native handle with every call. The private constructor keeps other Java classes from
 * creating instances. Unlike the other wrappers, nothing here checks or clears the handle.
 */
package com.dallezo.mediaengine.impl;

/**
 * Simple class for forwarding camera callbacks, including each captured frame, to native code.
 */
class Camera2CallbackHelper {

  private long nativeThis;

  private Camera2CallbackHelper() {
  }

  /**
   * The Y, U and V planes arrive as separate byte arrays, along with the Y stride, the height and
   * a flipped-buffer flag. All of them are forwarded unchanged.
   */
  public void onPreviewFrame(byte[] planeY, byte[] planeU, byte[] planeV, int strideY, int height,
      boolean isBufferFlipped) {
    nativeOnPreviewFrame(nativeThis, planeY, planeU, planeV, strideY, height, isBufferFlipped);
  }

  public void onOpened() {
    nativeOnCameraOpened(nativeThis);
  }

  public void onDisconnected() {
    nativeOnCameraDisconnected(nativeThis);
  }

  public void onError(int error) {
    nativeOnCameraError(nativeThis, error);
  }

  public void onCaptureSessionConfigured() {
    nativeOnCaptureSessionConfigured(nativeThis);
  }

  private native void nativeOnPreviewFrame(long nativeThis, byte[] planeY, byte[] planeU,
      byte[] planeV, int strideY, int height, boolean isBufferFlipped);

  private native void nativeOnCameraOpened(long nativeThis);

  private native void nativeOnCameraDisconnected(long nativeThis);

  private native void nativeOnCameraError(long nativeThis, int error);

  private native void nativeOnCaptureSessionConfigured(long nativeThis);
}
