/*
 * Wraps a native handle to the RTP statistics of one audio or video stream in a call. Each getter
 * first checks the handle and throws AlreadyReleased once it is zero. Otherwise it passes the
 * handle to the matching native method, which supplies the value. release frees the native side
 * once and zeroes the handle, and finalize calls release so that a handle never freed by the
 * caller is still freed during garbage collection.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CallRTPCurrentInfo;
import com.dallezo.mediaengine.CallRTPStreamInfo;
import com.dallezo.mediaengine.CallRTPTotalInfo;

/**
 * Provides statistical information about the receiving and sending streams of an audio or video
 * media.
 */
class CallRTPStreamInfoImpl implements CallRTPStreamInfo {
  /**
   * Runs during garbage collection. Because release checks for zero, this does nothing when the
   * caller has already released the object.
   */
  @Override
  protected void finalize() {
    release();
  }

  @Override
  public void release() {
    // Zeroing the handle after the native free makes any second release skip nativeRelease, so the
    // same handle is not freed twice. That includes the call made from finalize.
    if (nativeThis != 0) {
    nativeRelease(nativeThis);
    nativeThis = 0;
    }
  }

  @Override
  public String getMediaType() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetMediaType(nativeThis);
  }

  @Override
  public int getLocalRTPPort() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetLocalRTPPort(nativeThis);
  }

  @Override
  public int getLocalRTCPPort() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetLocalRTCPPort(nativeThis);
  }

  @Override
  public String getRemoteIP() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetRemoteIP(nativeThis);
  }

  @Override
  public int getRemoteRTPPort() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetRemoteRTPPort(nativeThis);
  }

  @Override
  public int getRemoteRTCPPort() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetRemoteRTCPPort(nativeThis);
  }

  @Override
  public int getSendingMediaTOS() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetSendingMediaTOS(nativeThis);
  }

  @Override
  public int getSendingControlTOS() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetSendingControlTOS(nativeThis);
  }

  @Override
  public CallRTPCurrentInfo getCurrentSending() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetCurrentSending(nativeThis);
  }

  @Override
  public CallRTPCurrentInfo getCurrentReceiving() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetCurrentReceiving(nativeThis);
  }

  /**
   * The returned CallRTPTotalInfo has its own release method, separate from this object's.
   */
  @Override
  public CallRTPTotalInfo getTotalSending() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetTotalSending(nativeThis);
  }

  @Override
  public CallRTPTotalInfo getTotalReceiving() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetTotalReceiving(nativeThis);
  }

  /**
   * Goes through getMediaType, so after release toString throws AlreadyReleased instead of
   * returning text.
   */
  @Override
  public String toString() {
    return getMediaType();
  }

  /**
   * Native handle. Zero is the released state that every getter tests before it calls into native
   * code.
   */
  protected long nativeThis;

  /**
   * Each native method takes the handle as an argument rather than reading the field, so the Java
   * zero check decides whether the native call happens at all.
   */
  private native void nativeRelease(long nativeThis);
  private native String nativeGetMediaType(long nativeThis);
  private native int nativeGetLocalRTPPort(long nativeThis);
  private native int nativeGetLocalRTCPPort(long nativeThis);
  private native String nativeGetRemoteIP(long nativeThis);
  private native int nativeGetRemoteRTPPort(long nativeThis);
  private native int nativeGetRemoteRTCPPort(long nativeThis);

  private native int nativeGetSendingMediaTOS(long nativeThis);
  private native int nativeGetSendingControlTOS(long nativeThis);

  private native CallRTPCurrentInfo nativeGetCurrentSending(long nativeThis);
  private native CallRTPCurrentInfo nativeGetCurrentReceiving(long nativeThis);
  private native CallRTPTotalInfo nativeGetTotalSending(long nativeThis);
  private native CallRTPTotalInfo nativeGetTotalReceiving(long nativeThis);
}
