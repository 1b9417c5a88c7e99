/*
 * Callbacks for a call being created or removed.
 */
package com.dallezo.mediaengine;

public interface CallsEventListener extends EventListener
  {
  void onCallCreated(Call call);
  void onCallRemoved(Call call);
  }
