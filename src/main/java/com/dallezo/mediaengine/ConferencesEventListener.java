/*
 * Callbacks for a conference being created or removed.
 */
package com.dallezo.mediaengine;

public interface ConferencesEventListener extends EventListener
  {
  void onConferenceCreated(Conference conference);
  void onConferenceRemoved(Conference conference);
  }
