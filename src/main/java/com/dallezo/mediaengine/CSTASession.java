/*
 * Engine handle for one CSTA session, with only release inherited.
 */
package com.dallezo.mediaengine;

public interface CSTASession extends MediaEngineObject
  {
  }
