/*
 * Wraps the native collection of calls: it counts, looks up and creates calls, reports whether a
 * new call is allowed and gives a reason code, and removes terminated calls. Each of these passes
 * the handle to a native method after a released-handle check. Listener registration lives only on
 * the Java side in a copy-on-write list. The private fire methods send each call-created or
 * call-removed event to every registered listener through EventDispatchHelper. release and
 * finalize follow the same free-once-then-zero pattern.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.Calls;
import com.dallezo.mediaengine.CallsEventListener;
import com.dallezo.mediaengine.DVNewCallAllowedReasonCode;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Prime collection for all Call objects in the media engine
 */
class CallsImpl implements Calls {

  @Override
  protected void finalize() {
    release();
  }

  @Override
  public void release() {
    // Zeroing after the native free makes the release called from finalize a no-op once the caller
    // has released explicitly.
    if (nativeThis != 0) {
    nativeRelease(nativeThis);
    nativeThis = 0;
    }
  }

  @Override
  public int numCalls() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeNumCalls(nativeThis);
  }

  /**
   * Each lookup goes to native code. Nothing about calls is cached in this Java object.
   */
  @Override
  public Call getCallById(String callId) {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetCallById(nativeThis, callId);
  }

  @Override
  public Call getCallByIndex(int idx) {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetCallByIndex(nativeThis, idx);
  }

  @Override
  public boolean getIsNewCallAllowed() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetIsNewCallAllowed(nativeThis);
  }

  @Override
  public DVNewCallAllowedReasonCode getReasonCode() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeGetReasonCode(nativeThis);
  }

  @Override
  public Call createNewCall(String from, String to) {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeCreateNewCall(nativeThis, from, to);
  }

  /**
   * Same as createNewCall, but it also passes a proxy IP and a local IP through to native code
   * unchanged.
   */
  @Override
  public Call createNewCallEx(String from, String to, String proxyIP, String localIP) {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    return nativeCreateNewCallEx(nativeThis, from, to, proxyIP, localIP);
  }

  @Override
  public void removeTerminatedCalls() {
    if (nativeThis == 0) {
      throw new AlreadyReleased();
    }
    nativeRemoveTerminatedCalls(nativeThis);
  }

  /**
   * No released-handle check is needed, because listeners are stored only in the Java list. A
   * listener added twice is stored twice and receives each event twice.
   */
  @Override
  public void addEventListener(CallsEventListener l) {
    listeners.add(l);
  }

  /**
   * Removes only the first matching entry, so a listener added twice stays registered once.
   */
  @Override
  public void removeEventListener(CallsEventListener l) {
    listeners.remove(l);
  }

  protected long nativeThis;
  /**
   * Copy-on-write means the fire loops iterate a snapshot. A listener added or removed while an
   * event is being dispatched does not disturb the loop, and a removed listener still gets that
   * event.
   */
  private CopyOnWriteArrayList<CallsEventListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * Builds one Runnable per listener and leaves EventDispatchHelper to decide when and on which
   * thread it runs. The listener and the call are captured as final values for that deferred run.
   */
  private void fireOnCallCreated(final Call call) {
    for (final CallsEventListener listener : listeners) {
      EventDispatchHelper.dispatchCallback(listener, new Runnable() {
        @Override
        public void run() {
          listener.onCallCreated(call);
        }
      });
    }
  }

  private void fireOnCallRemoved(final Call call) {
    for (final CallsEventListener listener : listeners) {
      EventDispatchHelper.dispatchCallback(listener, new Runnable() {
        @Override
        public void run() {
          listener.onCallRemoved(call);
        }
      });
    }
  }

  private native void nativeRelease(long nativeThis);
  private native int nativeNumCalls(long nativeThis);
  private native Call nativeGetCallById(long nativeThis, String callId);
  private native Call nativeGetCallByIndex(long nativeThis, int idx);
  private native boolean nativeGetIsNewCallAllowed(long nativeThis);
  private native DVNewCallAllowedReasonCode nativeGetReasonCode(long nativeThis);
  private native Call nativeCreateNewCall(long nativeThis, String from, String to);
  private native Call nativeCreateNewCallEx(long nativeThis, String from, String to, String proxy,
      String localIP);
  private native void nativeRemoveTerminatedCalls(long nativeThis);
}
