/*
 * Wraps a native handle to cumulative RTP totals: codec, duration, byte, packet and frame
 * counters, and average jitter. Each getter throws AlreadyReleased when the handle is zero and
 * otherwise returns the value from the matching native method. release frees the handle once and
 * zeroes it, and finalize calls release as a fallback.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CallRTPTotalInfo;

class CallRTPTotalInfoImpl implements CallRTPTotalInfo {

  /**
   * Fallback cleanup during garbage collection. It does nothing after an explicit release, because
   * release skips a zero handle.
   */
  @Override
  protected void finalize() {
    release();
  }

  @Override
  public void release() {
    // Clearing the handle after nativeRelease means later getters throw AlreadyReleased instead of
    // passing a freed handle to native code.
    if (nativeThis != 0) {
    nativeRelease(nativeThis);
    nativeThis = 0;
    }
  }

  @Override
  public String getCodec() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetCodec(nativeThis);
  }

  @Override
  public double getDuration() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetDuration(nativeThis);
  }

  /**
   * Wire bytes and payload bytes are read as two separate native values. This class does not
   * derive one from the other.
   */
  @Override
  public long getWireBytes() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetWireBytes(nativeThis);
  }

  @Override
  public long getPayloadBytes() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetPayloadBytes(nativeThis);
  }

  /**
   * Packet and frame counters come back as long rather than int, and no caching happens: each call
   * reads the native value again.
   */
  @Override
  public long getPackets() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetPackets(nativeThis);
  }

  @Override
  public long getFrames() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetFrames(nativeThis);
  }

  @Override
  public long getLostPackets() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetLostPackets(nativeThis);
  }

  @Override
  public long getLatePackets() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetLatePackets(nativeThis);
  }

  @Override
  public long getRestoredPackets() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetRestoredPackets(nativeThis);
  }

  @Override
  public long getDroppedPackets() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetDroppedPackets(nativeThis);
  }

  @Override
  public long getDroppedFrames() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetDroppedFrames(nativeThis);
  }

  @Override
  public long getSkippedFrames() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetSkippedFrames(nativeThis);
  }

  /**
   * Duration and average jitter are doubles returned exactly as native code supplies them, with no
   * unit conversion here.
   */
  @Override
  public double getAverageJitter() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetAverageJitter(nativeThis);
  }

  /**
   * Native handle. Zero marks the released state that every getter checks.
   */
  protected long nativeThis;

  private native void nativeRelease(long nativeThis);
  private native String nativeGetCodec(long nativeThis);
  private native double nativeGetDuration(long nativeThis);
  private native long nativeGetWireBytes(long nativeThis);
  private native long nativeGetPayloadBytes(long nativeThis);
  private native long nativeGetPackets(long nativeThis);
  private native long nativeGetFrames(long nativeThis);
  private native long nativeGetLostPackets(long nativeThis);
  private native long nativeGetLatePackets(long nativeThis);
  private native long nativeGetRestoredPackets(long nativeThis);
  private native long nativeGetDroppedPackets(long nativeThis);
  private native long nativeGetDroppedFrames(long nativeThis);
  private native long nativeGetSkippedFrames(long nativeThis);
  private native double nativeGetAverageJitter(long nativeThis);
}
