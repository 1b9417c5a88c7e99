/*
 * Engine handle for debug logging, with only release inherited.
 */
package com.dallezo.mediaengine;

public interface DebugLogging extends MediaEngineObject
  {
  }
