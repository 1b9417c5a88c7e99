/*
 * Read-only current RTP rates and quality figures as doubles, plus the codec name.
 */
package com.dallezo.mediaengine;

public interface CallRTPCurrentInfo extends MediaEngineObject
  {
  double getFrameRate();
  double getJitter();
  double getJitterBufferDelay();
  double getPacketLossFraction();
  double getRestoredPacketsFraction();
  double getPacketRate();
  double getPayloadDataRate();
  double getWireDataRate();
  double getProtectedPayloadDataRate();
  String getCodec();
  }
