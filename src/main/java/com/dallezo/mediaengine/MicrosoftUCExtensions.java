/*
 * Reports telephony and audio-video enablement, and normalizes dial strings or tells whether one
 * is an emergency number.
 */
package com.dallezo.mediaengine;

public interface MicrosoftUCExtensions extends MediaEngineObject
  {
  boolean telephonyEnabled();
  String normalizeDialString(String initialDialString);
  boolean isEmergencyDialString(String initialDialString);
  boolean isAudioVideoEnabled();
  }
