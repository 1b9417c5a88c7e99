package com.dallezo.mediaengine.impl;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.dallezo.mediaengine.EventListener;

/**
 * Picks the thread on which a listener callback runs.
 */
class EventDispatchHelper {
  
  /**
   * Dispatches callback according to requester android context.
   * @param listener Listener whose activity, view or handler runs the callback
   * @param runnable Code to be executed
   */
  static void dispatchCallback(EventListener listener, Runnable runnable) {
    Activity activity = listener.getListenerActivity();
    View view = listener.getListenerView();
    Handler handler = listener.getListenerHandler();
    // An activity wins over a view, and a view over a handler. If all three are null, the callback
    // is dropped without notice.
    if (activity != null) {
      activity.runOnUiThread(runnable);
    } else {
      if (view != null) {
        view.post(runnable);
      } else {
        if (handler != null)
          handler.post(runnable);
      }
    }
  }
}
