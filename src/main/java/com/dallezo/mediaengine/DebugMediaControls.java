/*
 * Engine handle for debug media controls, with only release inherited.
 */
package com.dallezo.mediaengine;

public interface DebugMediaControls extends MediaEngineObject
  {
  }
