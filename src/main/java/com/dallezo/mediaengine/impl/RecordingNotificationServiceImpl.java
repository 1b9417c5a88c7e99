/*
 * Wraps a native recording-notification service: start, stop and getIsStarted are forwarded
 * through nativeThis after an AlreadyReleased check, and release frees the native object once.
 * Recording-state changes for a call endpoint, a conference or a participant reach listeners
 * through three private fire methods that share one copy-on-write listener list and dispatch each
 * callback through EventDispatchHelper.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.Conference;
import com.dallezo.mediaengine.DVRSSReasonCode;
import com.dallezo.mediaengine.DVRecordingSessionState;
import com.dallezo.mediaengine.Participant;
import com.dallezo.mediaengine.RecordingNotificationService;
import com.dallezo.mediaengine.RecordingNotificationServiceEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

class RecordingNotificationServiceImpl implements RecordingNotificationService
{
  /**
   * Copy-on-write so a listener added or removed while an event is being dispatched does not
   * disturb the snapshot being iterated.
   */
  private CopyOnWriteArrayList<RecordingNotificationServiceEventListener> listeners = new CopyOnWriteArrayList<RecordingNotificationServiceEventListener>();

  protected long nativeThis;

  protected void finalize()
  {
    release();
  }

  @Override
  public void release()
  {
    // The zero check and the reset to 0 keep nativeRelease to one call per handle, even when
    // finalize runs after an explicit release.
    if (nativeThis != 0)
    {
      nativeRelease(nativeThis);
      nativeThis = 0;
    }
  }

  @Override
  public void start()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    nativeStart(nativeThis);
  }

  @Override
  public void stop()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    nativeStop(nativeThis);
  }

  @Override
  public boolean getIsStarted()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    // Started state is read from the native service on each call rather than tracked by start and
    // stop in Java.
    return nativeGetIsStarted(nativeThis);
  }

  @Override
  public void addEventListener(RecordingNotificationServiceEventListener RNSListener)
  {
    // Duplicates are kept, so a listener added twice receives every recording event twice.
    listeners.add(RNSListener);
  }

  @Override
  public void removeEventListener(RecordingNotificationServiceEventListener RNSListener)
  {
    listeners.remove(RNSListener);
  }

  private void fireOnRemoteEndpointRecordingStateChanged(final Call call, final DVRecordingSessionState state, final DVRSSReasonCode reasonCode)
  {
    for (RecordingNotificationServiceEventListener listener : listeners)
    {
      // Each listener's callback is wrapped in its own Runnable and handed with that listener to
      // EventDispatchHelper.
      EventDispatchHelper.dispatchCallback(listener, new Runnable()
      {
        public void run()
        {
          listener.onRemoteEndpointRecordingStateChanged(call, state, reasonCode);
        }
      });
    }
  }

  private void fireOnConferenceRecordingStateChanged(final Conference conf, final DVRecordingSessionState state, final DVRSSReasonCode reasonCode)
  {
    for (RecordingNotificationServiceEventListener listener : listeners)
    {
      EventDispatchHelper.dispatchCallback(listener, new Runnable()
      {
        public void run()
        {
          listener.onConferenceRecordingStateChanged(conf, state, reasonCode);
        }
      });
    }
  }

  private void fireOnParticipantRecordingStateChanged(final Participant part, final DVRecordingSessionState state, final DVRSSReasonCode reasonCode)
  {
    for (RecordingNotificationServiceEventListener listener : listeners)
    {
      EventDispatchHelper.dispatchCallback(listener, new Runnable()
      {
        public void run()
        {
          listener.onParticipantRecordingStateChanged(part, state, reasonCode);
        }
      });
    }
  }

  /**
   * Each native takes the service handle; the public methods call them only after the zero check.
   */
  private native void nativeRelease(long pRNSData);
  private native void nativeStart(long pRNSData);
  private native void nativeStop(long pRNSData);
  private native boolean nativeGetIsStarted(long pRNSData);
}
