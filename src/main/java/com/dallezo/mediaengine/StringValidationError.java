/*
 * Validation error for a string, with nothing beyond release declared.
 */
package com.dallezo.mediaengine;

public interface StringValidationError extends ValidationError
  {
  }
