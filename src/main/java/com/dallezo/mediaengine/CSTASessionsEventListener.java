/*
 * Callbacks for a CSTA session being created or removed.
 */
package com.dallezo.mediaengine;

public interface CSTASessionsEventListener extends EventListener
  {
  void onCSTASessionCreated(CSTASession session);
  void onCSTASessionRemoved(CSTASession session);
  }
