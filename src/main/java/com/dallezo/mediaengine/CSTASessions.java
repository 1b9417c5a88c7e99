/*
 * CSTA session list: lookup by ID or index, an enable flag set through setCSTASettings, creation
 * for an address or a Call, cleanup of terminated sessions, and listeners.
 */
package com.dallezo.mediaengine;

public interface CSTASessions extends MediaEngineObject
  {
  int numCSTASessions();
  CSTASession getCSTASessionById(String lsCallId);
  CSTASession getCSTASessionByIndex(int loIndex);
  boolean getCSTAEnabled();
  void setCSTASettings(boolean lbEnabled);
  CSTASession createNewCSTASession(String lsTheirAddress);
  CSTASession createCSTASessionForCall(Call loCall);
  void removeTerminatedCSTASessions();
  void addEventListener(CSTASessionsEventListener listener);
  void removeEventListener(CSTASessionsEventListener listener);
  }
