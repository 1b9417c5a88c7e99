/*
 * Wraps a native handle to the SIP signaling details of a call: route, Via headers, remote server
 * and user agent, and the INVITE response and warning codes and texts. Each getter throws
 * AlreadyReleased once the handle is zero and otherwise delegates to a native method with the
 * handle. release frees the native object once and zeroes the handle, and finalize calls release
 * as a fallback.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CallSignalingInfo;

class CallSignalingInfoImpl implements CallSignalingInfo {
  /**
   * Lets garbage collection free a handle the caller never released. The zero check in release
   * makes this a no-op otherwise.
   */
  @Override
  protected void finalize() {
    release();
  }

  @Override
  public void release() {
    // The handle is freed first and then zeroed, so repeated release calls and later getters never
    // pass a freed handle to native code.
    if (nativeThis != 0) {
    nativeRelease(nativeThis);
    nativeThis = 0;
    }
  }

  @Override
  public String getSIPRoute() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetSIPRoute(nativeThis);
  }

  @Override
  public String getSIPVias() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetSIPVias(nativeThis);
  }

  @Override
  public String getRemoteSIPServer() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetRemoteSIPServer(nativeThis);
  }

  @Override
  public String getRemoteSIPUserAgent() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetRemoteSIPUserAgent(nativeThis);
  }

  /**
   * Codes come back as int, while the matching message and host come back as separate strings.
   * Each is read from native code on every call, with nothing cached here.
   */
  @Override
  public int getSIPInviteResponseCode() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetSIPInviteResponseCode(nativeThis);
  }

  @Override
  public String getSIPInviteResponseMessage() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetSIPInviteResponseMessage(nativeThis);
  }

  @Override
  public int getSIPInviteWarningCode() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetSIPInviteWarningCode(nativeThis);
  }

  @Override
  public String getSIPInviteWarningHost() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetSIPInviteWarningHost(nativeThis);
  }

  @Override
  public String getSIPInviteWarningMessage() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetSIPInviteWarningMessage(nativeThis);
  }

  /**
   * Native handle. Zero is the released state checked by every getter.
   */
  protected long nativeThis;

  private native void nativeRelease(long nativeThis);
  private native String nativeGetSIPRoute(long nativeThis);
  private native String nativeGetSIPVias(long nativeThis);
  private native String nativeGetRemoteSIPServer(long nativeThis);
  private native String nativeGetRemoteSIPUserAgent(long nativeThis);
  private native int nativeGetSIPInviteResponseCode(long nativeThis);
  private native String nativeGetSIPInviteResponseMessage(long nativeThis);
  private native int nativeGetSIPInviteWarningCode(long nativeThis);
  private native String nativeGetSIPInviteWarningHost(long nativeThis);
  private native String nativeGetSIPInviteWarningMessage(long nativeThis);
}
