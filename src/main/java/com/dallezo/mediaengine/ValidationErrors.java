/*
 * Engine handle for a set of validation errors, with only release inherited.
 */
package com.dallezo.mediaengine;

public interface ValidationErrors extends MediaEngineObject
  {
  }
