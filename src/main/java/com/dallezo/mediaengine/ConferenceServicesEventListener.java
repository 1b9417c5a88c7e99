/*
 * Callbacks for a conference service being created or removed.
 */
package com.dallezo.mediaengine;

public interface ConferenceServicesEventListener extends EventListener
  {
  void onConferenceServiceCreated(ConferenceService conferenceService);
  void onConferenceServiceRemoved(ConferenceService conferenceService);
  }
