/*
 * Conference list: lookup by ID, index or URI, creation on a conference service, joining by
 * conference and media URI, cleanup of finished ones, and listeners.
 */
package com.dallezo.mediaengine;

public interface Conferences extends MediaEngineObject
  {
  int numConferences();
  Conference getConferenceById(String conferenceId);
  Conference getConferenceByIndex(int index);
  Conference getConferenceByURI(String conferenceUri);
  Conference createNewConference(ConferenceService conferenceService);
  Conference join(String conferenceUri, String mediaUri);
  void removeFinishedConferences();
  void addEventListener(ConferencesEventListener listener);
  void removeEventListener(ConferencesEventListener listener);
  }
