/*
 * Validation error carrying an integer value with its allowed minimum and maximum.
 */
package com.dallezo.mediaengine;

public interface IntegerValidationError extends ValidationError
  {
  int getValue();
  int getMinValue();
  int getMaxValue();
  }
