/*
 * Engine handle for one conference service, with only release inherited.
 */
package com.dallezo.mediaengine;

public interface ConferenceService extends MediaEngineObject
  {
  }
