/*
 * Configured conference services: lookup by ID or index, adding one by name and type, removal by
 * item ID, a global enable flag, and creation and removal listeners.
 */
package com.dallezo.mediaengine;

public interface ConferenceServices extends MediaEngineObject
  {
  int numConferenceServices();
  ConferenceService getConferenceServiceById(String conferenceServiceId);
  ConferenceService getConferenceServiceByIndex(int index);
  ConferenceService add(String name, DVConferenceServiceType type);
  void removeService(String itemID);
  boolean getEnabled();
  void setEnabled(boolean enabled);
  void addEventListener(ConferenceServicesEventListener listener);
  void removeEventListener(ConferenceServicesEventListener listener);
  }
