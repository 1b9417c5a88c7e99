/*
 * Base of the validation errors, with only release inherited.
 */
package com.dallezo.mediaengine;

public interface ValidationError extends MediaEngineObject
  {
  }
