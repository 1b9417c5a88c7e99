/*
 * Counts of new and old messages, regular and urgent kept apart.
 */
package com.dallezo.mediaengine;

public interface MessagesSummary extends MediaEngineObject
  {
  int getNewRegular();
  int getNewUrgent();
  int getOldRegular();
  int getOldUrgent();
  }
