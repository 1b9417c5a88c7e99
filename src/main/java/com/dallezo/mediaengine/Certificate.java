/*
 * Engine handle for a certificate, with only release inherited.
 */
package com.dallezo.mediaengine;

public interface Certificate extends MediaEngineObject
  {
  }
