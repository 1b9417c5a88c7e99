/*
 * Engine handle for a certificate provider, with only release inherited.
 */
package com.dallezo.mediaengine;

public interface CertificateProvider extends MediaEngineObject
  {
  }
